/*
 * Timer job that runs the search's device check each time the timer fires.
 */
package com.lenovo.homecloud.network;

import java.util.TimerTask;

class SearchTimerTask extends TimerTask {

	SearchTimerTask(DeviceSearch search) {
		owner = search;
	}

	final DeviceSearch owner;

	@Override
	public void run() {
		owner.checkDevices();
	}

}
