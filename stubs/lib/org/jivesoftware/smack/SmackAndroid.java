/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid of the Android Smack fork (not in Smack 3.2.1
 * from the registry): keeps the application context for the code that asks for it, and, as the
 * Android build does, has Smack's debugger write to the log rather than open a Swing window.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static Context sContext;

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
		if (System.getProperty("smack.debuggerClass") == null) {
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		}
	}

	public static synchronized Context getAndroidContext() {
		return sContext;
	}
}
