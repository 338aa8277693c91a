/*
 * Calls sendScrollOn on the activity's client when run, so client must be non-null by then.
 */
package com.lenovo.homecloud;

class ScrollOnRunnable implements Runnable {
	final MouseRunningActivity activity;

	ScrollOnRunnable(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.client.sendScrollOn();
	}
}
