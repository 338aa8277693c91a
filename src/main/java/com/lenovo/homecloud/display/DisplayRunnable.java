/*
 * Carries one finished load back to the loader's handler thread and hands the view, the thread's
 * decoded bitmap and the path to the callback.
 */
package com.lenovo.homecloud.display;

import android.widget.ImageView;

/**
 * display loaded image on main thread
 * 
 * @internal
 */
class DisplayRunnable implements Runnable {

	final LoadThread task;
	private final ImageCallback callback;
	private final ImageView view;

	private final String path;

	DisplayRunnable(LoadThread task, ImageCallback callback, ImageView view, String path) {
		this.task = task;
		this.callback = callback;
		this.view = view;
		this.path = path;
	}

	public void run() {
		callback.onImageLoaded(view, task.bitmap, path);
	}
}
