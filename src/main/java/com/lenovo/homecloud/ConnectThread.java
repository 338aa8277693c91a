/*
 * On its own thread, connects the shared ConnectionManager to the activity's connectIp. The port
 * comes from the homecloud.mouse.port system property, or 1980 if it is unset. Once connect
 * returns, it posts code 1 to the activity's handler.
 */
package com.lenovo.homecloud;

import android.os.Message;

import com.lenovo.homecloud.mouse.ConnectionManager;

class ConnectThread extends Thread {
	final MouseRunningActivity activity;

	ConnectThread(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		ConnectionManager.getInstance().connect(activity.connectIp, Integer.getInteger("homecloud.mouse.port", 1980));
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}
}
