/*
 * On its own thread, connects the shared ConnectionManager to the button screen's connectIp. The
 * port comes from the homecloud.mouse.port system property, or 1980 if it is unset. Once connect
 * returns, it posts code 1 to the screen's handler.
 */
package com.lenovo.homecloud;

import android.os.Message;

import com.lenovo.homecloud.mouse.ConnectionManager;

class ButtonConnectThread extends Thread {
	final MouseRunningActivityButton button;

	ButtonConnectThread(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		Message msg = new Message();
		ConnectionManager.getInstance().connect(button.connectIp, Integer.getInteger("homecloud.mouse.port", 1980));
		msg.what = 1;
		button.handler.sendMessage(msg);
	}
}
