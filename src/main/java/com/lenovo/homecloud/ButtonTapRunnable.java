/*
 * Runnable that sends a tap over the button screen's connection when run.
 */
package com.lenovo.homecloud;

class ButtonTapRunnable implements Runnable {
	final MouseRunningActivityButton button;

	ButtonTapRunnable(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		button.connection.sendTap();
	}
}
