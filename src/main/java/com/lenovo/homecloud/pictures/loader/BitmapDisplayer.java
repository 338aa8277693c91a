/*
 * Posted through the request's Handler. It puts a decoded bitmap into the ImageView and then
 * passes it to the listener's onSuccess.
 */
package com.lenovo.homecloud.pictures.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDisplayer implements Runnable {

	private Bitmap currentBitmap = null;

	private Bitmap bitmap;

	private ImageView view;

	private DisplayListener listener;

	public BitmapDisplayer(Bitmap bitmap, ImageView view, DisplayListener listener) {
		this.bitmap = bitmap;
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (currentBitmap == null) {
			currentBitmap = bitmap;
		} else {
			if (!currentBitmap.isRecycled()) {
				currentBitmap.recycle();
			}
			currentBitmap = bitmap;
		}
		view.setImageBitmap(bitmap);
		// The listener is called after the view is set, so it sees the bitmap already displayed.
		listener.onSuccess(bitmap);
	}

}
