/*
 * Stand-in for org.jivesoftware.smack.debugger.Logger of the Android Smack fork the code was
 * built with (Smack 3.2.1 from the registry has no such class): tags and error lines on
 * android.util.Log.
 */
package org.jivesoftware.smack.debugger;

import android.util.Log;

public class Logger {

	/** The class's simple name (the app's are within Log's 23-character tag limit). */
	public static String makeTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
