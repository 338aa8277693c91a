/*
 * Shows image files in views without blocking the calling thread. A request is keyed by the local
 * path when one is given, otherwise by the second path. A soft-referenced cache hit is shown at
 * once. A miss blanks the view and starts a LoadThread, which decodes the file, fills the cache
 * and posts the result to the handler. After a background load only the callback receives the
 * bitmap, so a caller that wants the image shown must set it there.
 */
package com.lenovo.homecloud.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * load image asyn only
 * 
 * @internal
 */
public class ImageLoader {

	/**
	 * Maps a path to a SoftReference of its bitmap; an entry whose bitmap was reclaimed stays in
	 * the map and reads as a miss.
	 */
	private ConcurrentHashMap cache = new ConcurrentHashMap();
	/**
	 * Bound to the Looper of the thread that creates the loader, which is where load results are
	 * delivered.
	 */
	public Handler handler = new Handler();
	public final String tag = this.getClass().getSimpleName();

	public Bitmap decodeSampledBitmap(String path) throws IOException {
		BufferedInputStream inStream = new BufferedInputStream(
				new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();

		// The first pass only fills the dimensions in options, and no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inStream, null, options);
		inStream.close();

		// halve the size until both sides fit into 256 pixels
		int i = 0;
		int sample = 256;
		while (true) {
			if ((options.outWidth >> i <= sample)
					&& (options.outHeight >> i <= sample)) {
				break;
			}
			i++;
		}

		inStream = new BufferedInputStream(new FileInputStream(new File(path)));
		// For 1000x600, i reaches 2 (250x150), so the decoder keeps every fourth pixel. A second
		// stream is opened because the bounds pass consumed the first.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeStream(inStream, null, options);
		} finally {
			inStream.close();
		}
	}

	public void putCache(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && (bitmap != null)) {
			this.cache.put(path, new SoftReference(bitmap));
		}
	}

	/**
	 * 
	 * @param thumb
	 *            sdcard path
	 * @param url
	 *            cloud path
	 */
	public void displayImage(ImageView view, String thumb, String url,
			ImageCallback listener) {
		if (TextUtils.isEmpty(thumb) && TextUtils.isEmpty(url)) {
			Log.e(tag, "no paths pass in");
			return;
		}

		// The local path wins as cache key and load source when given; the second path is used
		// otherwise.
		boolean flag = !TextUtils.isEmpty(thumb);
		String path = null;
		if (flag) {
			path = thumb;
		} else {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			path = url;
		}

		SoftReference softReference = (SoftReference) this.cache.get(path);
		if (softReference != null) {
			Bitmap bitmap = (Bitmap) softReference.get();
			if (bitmap != null) {
				if (listener != null) {
					// On a hit the listener gets url as its extra value, even when the thumb path
					// was the key, and the view is set right after.
					listener.onImageLoaded(view, bitmap, url);
				}
				view.setImageBitmap(bitmap);
				Log.d(tag, "hit cache");
				return;
			}
		}

		// The view is blanked so it does not keep showing an earlier image while a new thread, one
		// per miss, decodes.
		view.setImageBitmap(null);
		new LoadThread(this, flag, thumb, url, path, listener, view).start();
	}
}
