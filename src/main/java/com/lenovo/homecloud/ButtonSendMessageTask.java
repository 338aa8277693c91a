/*
 * Runnable that posts message code 3 to the button screen's handler, from whatever thread runs it.
 */
package com.lenovo.homecloud;

import android.os.Message;

class ButtonSendMessageTask implements Runnable {
	final MouseRunningActivityButton button;

	ButtonSendMessageTask(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 3;
		button.handler.sendMessage(msg);
	}
}
