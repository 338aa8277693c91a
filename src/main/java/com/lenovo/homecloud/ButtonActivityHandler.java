/*
 * Runs on the looper of the thread that created it. It passes message codes 1, 2 and 3 to the
 * button screen's handleConnectState and ignores any other code.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

class ButtonActivityHandler extends Handler {
	final MouseRunningActivityButton button;

	ButtonActivityHandler(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			button.handleConnectState(1);
		} else if (msg.what == 2) {
			button.handleConnectState(2);
		} else if (msg.what == 3) {
			button.handleConnectState(3);
		}
		super.handleMessage(msg);
	}
}
