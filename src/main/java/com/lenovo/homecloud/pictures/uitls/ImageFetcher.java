package com.lenovo.homecloud.pictures.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.Downloader;
import com.lenovo.homecloud.pictures.loader.HttpDownloader;
import com.lenovo.homecloud.pictures.loader.LoadError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps into ImageViews off the UI thread, downsampled toward the size given at
 * construction. A load looks in the memory cache, then in the disk cache, and only then downloads
 * the URL (through pictures.loader's HttpDownloader) into the disk cache. addImageCache must run
 * before the first load. Results come back on the UI thread; a view that was given another URL in
 * the meantime is left alone.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private final int imageSize;

	private final Downloader downloader = new HttpDownloader(5000, 20 * 1000);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The URL each view waits for. Read and written on the UI thread only. */
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

	private final Object pauseLock = new Object();

	private ExecutorService executor;

	private ImageCache imageCache;

	private int loadingImage;

	private volatile boolean exitTasksEarly;

	private boolean pauseWork;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * The resource shown in a view while its image loads.
	 */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	/**
	 * Shows the image at url (http, https, ftp, file or a plain local path) in imageView. The
	 * listener hears onStart first, then onSuccess after the bitmap is set, or onFail.
	 */
	public void loadImage(String url, ImageView imageView, DisplayListener listener) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			pendingViews.remove(imageView);
			listener.onStart();
			imageView.setImageBitmap(bitmap);
			listener.onSuccess(bitmap);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		listener.onStart();
		if (TextUtils.isEmpty(url)) {
			pendingViews.remove(imageView);
			listener.onFail(LoadError.IO_ERROR);
			return;
		}
		pendingViews.put(imageView, url);
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(5);
		}
		executor.submit(new FetchTask(url, imageView, listener));
	}

	/**
	 * While true, loads that have not started yet are dropped without a callback.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/**
	 * While true, loads wait before they start (for example while a list flings).
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * Each download is written whole to its cache file (and renamed into place) before it is
	 * read, so nothing is left to write out here.
	 */
	public void flushCache() {
	}

	public void clearCache() {
		imageCache.clearCache();
	}

	/**
	 * Stops the loads that wait and drops the bitmaps held in memory.
	 */
	public void closeCache() {
		if (executor != null) {
			executor.shutdownNow();
		}
		imageCache.close();
	}

	/**
	 * Runs on a pool thread. Returns null when the image can't be had or the load was dropped.
	 */
	private Bitmap fetchBitmap(String url) throws IOException {
		synchronized (pauseLock) {
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					// closeCache stopped the pool; run drops the load.
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		if (exitTasksEarly) {
			return null;
		}
		File file;
		if (url.startsWith("/")) {
			file = new File(url);
		} else if (url.startsWith("file:")) {
			file = new File(URI.create(url));
		} else {
			file = imageCache.getDiskCacheFile(url);
			if (!file.exists()) {
				download(url, file);
			}
		}
		Bitmap bitmap = decodeSampledBitmap(file.getPath());
		if (bitmap != null) {
			imageCache.addBitmapToMemCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Writes to a temporary file of its own first, so a broken download never stands as a cached
	 * image and two loads of one url (two views) don't write into each other.
	 */
	private void download(String url, File file) throws IOException {
		File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
		InputStream is = downloader.openStream(URI.create(url));
		if (is == null) {
			throw new IOException("Unsupported url " + url);
		}
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
			try {
				CacheUtils.copyStream(is, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			tmp.delete();
			throw e;
		} finally {
			is.close();
		}
		if (!tmp.renameTo(file) && !file.exists()) {
			tmp.delete();
			throw new IOException("Can't write " + file);
		}
		tmp.delete();
	}

	/**
	 * Halves the image while both sides stay at least imageSize, so a 1920x1080 picture for a
	 * size of 160 decodes at 240x135.
	 */
	private Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= imageSize
				&& options.outHeight / (sampleSize * 2) >= imageSize) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Fetches one URL and posts the result back to the UI thread.
	 */
	private class FetchTask implements Runnable {

		private final String url;

		private final ImageView imageView;

		private final DisplayListener listener;

		FetchTask(String url, ImageView imageView, DisplayListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			LoadError error = LoadError.IO_ERROR;
			try {
				bitmap = fetchBitmap(url);
			} catch (IOException e) {
				Log.e(TAG, "load " + url + ": " + e);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "load " + url + ": " + e);
				error = LoadError.OUT_OF_MEMORY;
			} catch (RuntimeException e) {
				Log.e(TAG, "load " + url + ": " + e);
				error = LoadError.UNKNOWN_ERROR;
			}
			if (bitmap == null && (exitTasksEarly || Thread.currentThread().isInterrupted())) {
				return;
			}
			final Bitmap result = bitmap;
			final LoadError failure = error;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!url.equals(pendingViews.get(imageView))) {
						return;
					}
					pendingViews.remove(imageView);
					if (result != null) {
						imageView.setImageBitmap(result);
						listener.onSuccess(result);
					} else {
						listener.onFail(failure);
					}
				}
			});
		}
	}
}
