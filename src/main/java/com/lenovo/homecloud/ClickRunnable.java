/*
 * Sends a click through the activity's client, and does nothing while client is null.
 */
package com.lenovo.homecloud;

class ClickRunnable implements Runnable {
	final MouseRunningActivity activity;

	ClickRunnable(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.client != null) {
			activity.client.sendClick();
		}
	}
}
