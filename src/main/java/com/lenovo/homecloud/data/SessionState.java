/*
 * Holds process-wide session values in static fields: credentials and user group, the device key,
 * the session token and current device id, screen size, the task service and its intent, and
 * settings flags kept as "0"/"1" strings. None of this is persisted. Values last for the life of
 * the process and start from the defaults assigned here.
 */
package com.lenovo.homecloud.data;

import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.asynctask.TaskService;

public class SessionState {

    /**
     * setDeviceKey replaces this default, and getDeviceKey returns whatever was set last.
     */
    private static String deviceKey = "11111111111111111111111111111111";

    private static String sessionToken;

    public static String currentDeviceId;

    private static String userGroup = "admin";
    private static String userName = "admin";
    private static String password = "admin";

    public static int screenHeight;

    public static TaskService taskService;

    public static int screenWidth;
    public static Intent taskServiceIntent = new Intent("com.lenovo.homecloud.asynctask.TaskService");

    public static String automaticBackupFlag = "1";
    public static String deleteLocalAfterUploadFlag = "1";
    public static String backupToPrivateFolderFlag = "1";
    public static String backupFileTypeFlag = "0";
    public static String transmissionInWifiFlag = "0";
    public static String syncFrequencyFlag= "0";
    public static String syncRuleFlag = "0";

    public static String getDeviceKey() {
        return deviceKey;
    }

    public static void setDeviceKey(String key) {
        deviceKey = key;
    }

    /**
     * Returns true only when the application's getNetType() returns 0 and a non-null session token
     * equals currentDeviceId. For example, token "abc" with device id "abc" on net type 1 gives
     * false. The application context must be a BeaconApplication, or the cast throws
     * ClassCastException.
     */
    public static boolean isOnSameNetwork(Context context) {
        if (((BeaconApplication) context.getApplicationContext()).getNetType() == 0
                && sessionToken != null && sessionToken.equals(currentDeviceId))
            return true;
        return false;
    }

    public static String getUserGroup() {
        return userGroup;
    }

    public static void setUserGroup(String userGroup) {
        SessionState.userGroup = userGroup;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        SessionState.userName = userName;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        SessionState.password = password;
    }

    public static String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public static void setCurrentDeviceId(String currentDeviceId) {
        SessionState.currentDeviceId = currentDeviceId;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        SessionState.sessionToken = sessionToken;
    }

    /**
     * After this call isOnSameNetwork returns false until a token is set again.
     */
    public static void clearSessionToken() {
        setSessionToken(null);
    }
}
