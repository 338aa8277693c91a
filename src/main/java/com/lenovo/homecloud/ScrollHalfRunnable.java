/*
 * Sends half the stored offset. Integer division truncates toward zero, e.g. 7 gives 3 and -7
 * gives -3.
 */
package com.lenovo.homecloud;

class ScrollHalfRunnable implements Runnable {
	final MouseRunningActivity activity;
	private final int offset;

	ScrollHalfRunnable(MouseRunningActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void run() {
		activity.client.sendScrollOff(offset / 2);
	}
}
