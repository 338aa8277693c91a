package com.lenovo.homecloud.pictures.uitls;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * True on Android 4.2 (API 17) and later.
	 */
	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
}
