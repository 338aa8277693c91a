/*
 * Runnable that sends a tap through the activity's client when run.
 */
package com.lenovo.homecloud;

class TapRunnable implements Runnable {
	final MouseRunningActivity activity;

	TapRunnable(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.client.sendTap();
	}
}
