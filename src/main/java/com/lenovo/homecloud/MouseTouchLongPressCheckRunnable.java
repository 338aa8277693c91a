package com.lenovo.homecloud;

class MouseTouchLongPressCheckRunnable implements Runnable {
	final MouseTouchView mouseTouchView;

	MouseTouchLongPressCheckRunnable(final MouseTouchView view) {
		mouseTouchView = view;
	}

	@Override
	public void run() {
		// Fires the view's long-click handling, including any OnLongClickListener.
		mouseTouchView.performLongClick();
	}
}
