/*
 * Decodes one image off the calling thread, stores it in the loader's cache and posts a
 * DisplayRunnable to the loader's handler so the callback runs on that handler's thread.
 */
package com.lenovo.homecloud.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

/**
 * load image and callback to main thread
 * 
 * @internal
 */
class LoadThread extends Thread {
	private final String filePath;
	private final ImageCallback callback;
	private final ImageView imageView;
	private final String cacheKey;
	private final String fallbackPath;
	private final boolean preferFile;
	/**
	 * Package-visible so DisplayRunnable can read it after the post; it stays null when every
	 * decode fails.
	 */
	Bitmap bitmap;
	final ImageLoader loader;

	LoadThread(ImageLoader loader, boolean flag, String thumb, String cloudUrl,
			String path, ImageCallback callback,
			ImageView imageView) {
		this.loader = loader;
		this.preferFile = flag;
		this.filePath = thumb;
		this.fallbackPath = cloudUrl;
		this.cacheKey = path;
		this.callback = callback;
		this.imageView = imageView;

	}

	public void run() {
		try {
			if (preferFile) {
				// The local file is decoded at full size, and only the second path goes through
				// the sampled decode, which opens it as a file too.
				bitmap = BitmapFactory.decodeFile(this.filePath);
				if (bitmap == null) {
					bitmap = loader.decodeSampledBitmap(fallbackPath);
				}
			} else {
				bitmap = loader.decodeSampledBitmap(fallbackPath);
			}
		} catch (Exception e) {
		}

		Log.e(loader.tag, "-------thumb------" + bitmap);
		// Any exception above is swallowed; putCache then skips a null bitmap, but the callback is
		// still posted.
		loader.putCache(this.cacheKey, bitmap);
		if (callback != null) {
			loader.handler.post(new DisplayRunnable(this, callback, imageView,
					fallbackPath));
		}
	}
}
