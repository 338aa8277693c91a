/*
 * Receives a view with its loaded bitmap and extra values such as a path.
 */
package com.lenovo.homecloud.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface ImageCallback {
	public abstract void onImageLoaded(ImageView view, Bitmap bitmap,
			Object... paras);
}
