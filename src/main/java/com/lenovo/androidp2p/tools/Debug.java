/*
 * Logging helpers that write to Android's log under the tag "Relay" at debug, error or info level;
 * null messages are dropped, and nothing is logged while mDebugSwitch is false.
 */
package com.lenovo.androidp2p.tools;

import android.util.Log;

public class Debug {
	public static final String TAG = "Relay";

	public static boolean mDebugSwitch = true;
	
	public static void d(String msg) {
		if (msg != null && mDebugSwitch) {
			Log.d(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (msg != null && mDebugSwitch) {
			Log.e(TAG, msg);
		}
	}
	
	public static void i(String msg) {
		if (msg != null && mDebugSwitch) {
			Log.i(TAG, msg);
		}
	}
}
