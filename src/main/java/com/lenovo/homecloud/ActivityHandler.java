/*
 * Runs on the looper of the thread that created it. It forwards message codes 1, 2 and 3 to the
 * activity's updateConnectState and ignores any other code.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {
	final MouseRunningActivity activity;

	ActivityHandler(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.updateConnectState(1);
		} else if (msg.what == 2) {
			activity.updateConnectState(2);
		} else if (msg.what == 3) {
			activity.updateConnectState(3);
		}
		super.handleMessage(msg);
	}
}
