/*
 * Triggers the touch view's long-click handling, including any OnLongClickListener, when run.
 */
package com.lenovo.homecloud;

class MouseTouchLongPressRunnable implements Runnable {
	final MouseTouchView mouseTouchView;

	MouseTouchLongPressRunnable(final MouseTouchView view) {
		mouseTouchView = view;
	}

	@Override
	public void run() {
		mouseTouchView.performLongClick();
	}
}
