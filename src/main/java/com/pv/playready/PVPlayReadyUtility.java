/*
 * Loads the pvpcsplayer native library once, when the class initializes, and records whether that
 * worked; each constructor call then throws InstantiationException if loading failed, so instances
 * exist only where the library loaded.
 */
package com.pv.playready;

import android.util.Log;

public class PVPlayReadyUtility extends PVPlayReadyUtilityBase {

	private final static String TAG = "PVPlayReadyUtility";
	private static boolean mLibLoaded;

	public PVPlayReadyUtility() throws InstantiationException {
		Log.d(TAG,"PVPlayReadyUtility Constructor");
		if (!mLibLoaded) {
			throw new InstantiationException("PVPlayReadyUtility does not support your device");
		}
	}

    private static boolean loadNativeLibrary() {
		boolean success = false;

		try {
			Log.d(TAG,"try to load libpvpcsplayer.so");
			System.loadLibrary("pvpcsplayer");
			Log.d(TAG,"loaded libpvpcsplayer.so");
			success = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "WARNING: Could not load the required native library:" + e);
		}
	
		return success;
    }

    static {
    	mLibLoaded = loadNativeLibrary();
	}
}
