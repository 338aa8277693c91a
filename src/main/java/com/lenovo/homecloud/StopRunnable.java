package com.lenovo.homecloud;

class StopRunnable implements Runnable {
	final MouseRunningActivity activity;

	StopRunnable(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Without a client this run does nothing.
		if(activity.client != null) {
			activity.client.sendClick();
		}
	}
}
