/*
 * Runnable that posts message code 3 to the activity's handler, from whatever thread runs it.
 */
package com.lenovo.homecloud;

import android.os.Message;

class SendMessageTask implements Runnable {
	final MouseRunningActivity activity;

	SendMessageTask(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 3;
		activity.handler.sendMessage(msg);
	}
}
