package com.lenovo.homecloud.view;

import android.view.View;

public interface RepeatListener {
	/**
	 * Called with the held button, how long it has been held in milliseconds, and the repeat
	 * count, which is -1 when the press ends.
	 */
	void onRepeat(View view, long duration, int repeatCount);
}
