/*
 * Wraps the app's private SharedPreferences file "HomeCloud" in static getters and setters for
 * connection, screen, backup and login values, plus one Java-serialized device record.
 * initPreferences must run first to fill the static preferences and editor; before that, every
 * other call throws NullPointerException. Setters only stage values on the one shared editor, and
 * nothing is stored until commitPreferences runs. Getters see only committed values and fall back
 * to per-key defaults.
 */
package com.lenovo.homecloud.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lenovo.homecloud.content.HCCDeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Shared_preferences store used by the application.
 */
public class SharedPrefsHelper {

    protected static SharedPreferences preferences;
    /**
     * Every setter writes to this editor. Staged changes build up across calls until
     * commitPreferences writes them as one batch.
     */
    protected static SharedPreferences.Editor editor;

    public static void setMusicRepeatMode(int mode) {
        editor.putInt("music_repeat_mode", mode);
    }
    
    public static void setUuid(String value) {
        editor.putString("uuid", value);
    }
    
    public static void setUrl(String value) {
        editor.putString("url", value);
    }

    public static void setIp(String value) {
        editor.putString("ip", value);
    }

    public static void setDeviceId(String value) {
        editor.putString("device_id", value);
    }

    public static void setPort(int value) {
        editor.putInt("port", value);
    }

    public static void setHttpsPort(int value) {
        editor.putInt("https_port", value);
    }

    public static void setTwonkyPort(int value) {
        editor.putInt("twonky_port", value);
    }

    public static void setScreenWidth(int value) {
        editor.putInt("screen_width", value);
    }

    public static void setScreenHeight(int value) {
        editor.putInt("screen_height", value);
    }

    public static void setFileToken(String value) {
        editor.putString("file_token", value);
    }

    public static void setFilePath(String value) {
        editor.putString("file_path", value);
    }

    public static void setNetType(int value) {
        editor.putInt("net_type", value);
    }

    public static void setPublicAutoBackup(String value) {
        editor.putString("public_auto_backup", value);
    }

    public static void setPrivateAutoBackup(String value) {
        editor.putString("private_auto_backup", value);
    }

    public static void setAlertLenovoIdLogin( Boolean value) {
        editor.putBoolean("alert_lenovoid_login", value);
    }

    public static void setLenovoUserAgreementVisible(boolean value) {
        editor.putBoolean("lenovo_user_agreement_visible", value);
    }

    public static void setLastDeviceId(String value) {
        editor.putString("last_device_id", value);
    }

    public static void setBooleanValue(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static String getLastDeviceId() {
        return preferences.getString("last_device_id", "");
    }

    public static int getMusicRepeatMode() {
        return preferences.getInt("music_repeat_mode", 0);
    }

    /**
     * Defaults to true, so a key that was never set reads as true.
     */
    public static boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, true);
    }
    
    public static String getUuid() {
        // Unlike most string getters, uuid and file_token default to null rather than "", so
        // callers must check for null.
        return preferences.getString("uuid", null);
    }
    
    public static String getUrl() {
        return preferences.getString("url", "");
    }

    public static String getIp() {
        return preferences.getString("ip", "");
    }

    public static String getDeviceId() {
        return preferences.getString("device_id", "");
    }

    public static int getPort() {
        // Defaults when nothing is stored: port 80, HTTPS port 443, Twonky port 9000, screen sizes
        // 0 and net type 1.
        return preferences.getInt("port", 80);
    }

    public static int getHttpsPort() {
        return preferences.getInt("https_port", 443);
    }

    public static int getTwonkyPort() {
        return preferences.getInt("twonky_port", 9000);
    }

    public static int getScreenWidth() {
        return preferences.getInt("screen_width", 0);
    }

    public static int getScreenHeight() {
        return preferences.getInt("screen_height", 0);
    }

    public static String getFileToken() {
        return preferences.getString("file_token", null);
    }

    public static String getFilePath() {
        return preferences.getString("file_path", "");
    }

    public static int getNetType() {
        return preferences.getInt("net_type", 1);
    }

    public static String getPublicAutoBackup() {
        return preferences.getString("public_auto_backup", "");
    }

    public static String getPrivateAutoBackup() {
        return preferences.getString("private_auto_backup", "");
    }

    public static boolean isAlertLenovoIdLogin() {
        return preferences.getBoolean("alert_lenovoid_login", true);
    }

    public static boolean isLenovoUserAgreementVisible() {
        return preferences.getBoolean("lenovo_user_agreement_visible", true);
    }

    public static void initPreferences(Context context){
        try {
            // Each call replaces both fields, so changes staged on the old editor but not yet
            // committed are dropped.
            preferences = context.getSharedPreferences("HomeCloud", android.app.Activity.MODE_PRIVATE);
            editor = preferences.edit();
        } catch (Exception err) {
            // On failure the fields keep their previous values, which may still be null, and only
            // a console line records the error.
            System.out.println("Neu0001943 load(Activity a)=" + err);
        }
    }

    /**
     * ObjectOutputStream needs HCCDeviceData and everything it references to be Serializable.
     * Otherwise the exception is printed and nothing is staged.
     */
    public static void saveDeviceData(HCCDeviceData deviceData){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(deviceData);
            // Base64 lets the serialized bytes be stored as a string preference. The value is only
            // staged, so commitPreferences must follow.
            String obj64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            editor.putString("hcc_device", obj64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes synchronously and returns false if saving to storage failed.
     */
    public static boolean commitPreferences(){
        return editor.commit();
    }

    /**
     * Returns null when nothing was stored, when the text is not valid Base64 or a serialized
     * object, or when the class cannot be loaded. Every failure is printed, not thrown.
     */
    public static HCCDeviceData getDeviceData(){
        HCCDeviceData deviceData = null;
        try {
            String base64str = preferences.getString("hcc_device", null);
            // With no stored value base64str is null, so getBytes throws NullPointerException, and
            // the outer catch turns that into a null result.
            byte[] buffer = Base64.decode(base64str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                deviceData = (HCCDeviceData) ois.readObject();
            } catch (ClassNotFoundException e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceData;
    }
}
