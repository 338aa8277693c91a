/*
 * Stand-in for PsDeviceInfo of the vendor account SDK: the device id the SDK reports, its kind,
 * and the device's language.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

public class PsDeviceInfo {
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "unknown";
	}

	public static String getDeviceidType(Context context) {
		return "androidid";
	}

	/** Language and country, e.g. "zh-CN". */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
