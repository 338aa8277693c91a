/*
 * Reads settings from an INI-style file in the app's private storage, letting system properties
 * override them, and gathers device facts: a persistent random id, model, screen class, IPv4
 * address and display metrics. getDeviceInfo calls the other helpers and packs their results into
 * one EnhanceDevice. The only state kept between calls is the id in the private preferences, which
 * getDeviceID creates on first use.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.EnhanceDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts and the core settings file, sdk_config.ini (copied to the private files by
 * SuperDeviceLinkService.setPrivateData).
 */
public class SFUtils {
    private static final String CONFIG_FILE = "sdk_config.ini";
    private static final String PREFS = "sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The value of key in the INI section (given with its brackets, e.g. "[xmpp]"), or null when
     * the file, the section or the key is absent. The setting homecloud.<section>.<key> (e.g.
     * homecloud.xmpp.serverport), when given, stands in place of the file's value.
     */
    public static String getCoreConfig(Context context, String key, String section) {
        // Strips the first and last characters, so "[xmpp]" becomes "xmpp"; a section shorter than
        // two characters makes substring throw.
        String setting = System.getProperty("homecloud." + section.substring(1, section.length() - 1) + "." + key);
        if (setting != null) {
            return setting;
        }
        BufferedReader reader = null;
        try {
            // A missing file makes openFileInput throw FileNotFoundException, an IOException, so
            // absence ends in the catch below and returns null.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(CONFIG_FILE), "UTF-8"));
            boolean inSection = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Every header line resets inSection, so a key matches only between its own exact
                // header and the next header.
                if (line.startsWith("[")) {
                    inSection = line.equals(section);
                } else if (inSection && line.indexOf('=') > 0
                        && line.substring(0, line.indexOf('=')).trim().equals(key)) {
                    // Splits at the first '=' only, so "a = b=c" gives "b=c"; the first matching
                    // line wins, and indexOf('=') > 0 skips lines with no key before '='.
                    return line.substring(line.indexOf('=') + 1).trim();
                }
            }
        } catch (IOException e) {
            // Read errors are logged and fall through to null, just as a missing key does.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * A stable id for this install: made once and kept in the private preferences.
     */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // Because the method is synchronized, two concurrent first calls in one process cannot
        // create two different ids.
        if (id == null) {
            // A random UUID with its dashes removed gives 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static String getDeviceAlias(Context context) {
        return Build.MODEL;
    }

    /**
     * "pad" on a large screen, else "phone" (SFDeviceInfo.PAD / PHONE).
     */
    public static String getDeviceType(Context context) {
        // The mask keeps only the size bits; LARGE and XLARGE compare as at least LARGE, while
        // SMALL, NORMAL and UNDEFINED fall to phone.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? SFDeviceInfo.PAD : SFDeviceInfo.PHONE;
    }

    /**
     * The IPv4 address of the first interface that is up and not loopback, or null.
     */
    public static String getActiveNetWorkAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the host has no interfaces; the check then
            // leads to a null result.
            while (nets != null && nets.hasMoreElements()) {
                NetworkInterface net = nets.nextElement();
                // "First" follows the platform's enumeration order, so with several active
                // interfaces the choice depends on that order.
                if (!net.isUp() || net.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = net.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // IPv6 addresses are skipped; an interface with only IPv6 moves the search on
                    // to the next interface.
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            // SocketException is an IOException, so an enumeration failure also yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This device as the LAN bus announces it.
     */
    public static EnhanceDevice getDeviceInfo(Context context) {
        EnhanceDevice device = new EnhanceDevice();
        SFDeviceInfo info = device.getDeviceInfo();
        info.m_pDeviceId = getDeviceID(context);
        info.m_deviceAlias = getDeviceAlias(context);
        info.m_pDeviceType = getDeviceType(context);
        info.m_pModel = Build.MODEL;
        // This is null when no up, non-loopback IPv4 address exists, and the same value goes to
        // both info and device.
        info.m_ip = getActiveNetWorkAddress(context);
        info.m_port = "6223";
        device.setIP(info.m_ip);
        device.setDeviceManufacturer(Build.MANUFACTURER);
        device.setDeviceBrand(Build.BRAND);
        device.setLang(Locale.getDefault().getLanguage());
        device.setOs("android");
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setSdkVersion(Build.VERSION.SDK_INT);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        device.setHorizontalResolution(dm.widthPixels);
        device.setVerticalResolution(dm.heightPixels);
        device.setdpi(dm.densityDpi);
        device.setDeviceIdType("uuid");
        device.setPackageName(context.getPackageName());
        try {
            device.setClientVersion(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            device.setClientVersion("0");
        }
        // True only for the fully mounted state; read-only or absent storage gives false.
        device.setHasSd(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
        return device;
    }
}
