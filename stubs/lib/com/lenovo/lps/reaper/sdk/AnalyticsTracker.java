/*
 * Stand-in for AnalyticsTracker of the vendor's analytics SDK: takes the calls and records
 * nothing.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void setParam(int index, String name, String value) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackResume(Context context) {
	}

	public void trackPause(Context context) {
	}
}
