package com.lenovo.homecloud;

class ButtonStopRunnable implements Runnable {
	final MouseRunningActivityButton button;

	ButtonStopRunnable(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		// Sends a tap; connection must be non-null when this runs.
		button.connection.sendTap();
	}
}
