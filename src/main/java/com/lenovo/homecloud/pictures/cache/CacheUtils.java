/*
 * Finds a directory for cached images and copies streams into cache files. It prefers
 * Android/data/<package>/cache on external storage, but only when that storage is mounted and the
 * directory exists or can be created. Otherwise it falls back to the context's internal cache
 * directory.
 */
package com.lenovo.homecloud.pictures.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheUtils {

	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appCacheDir = getExternalCacheDirectory(context);
		}

		if (null == appCacheDir) {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1. Neither stream is flushed or closed here, so
	 * the caller owns both.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int bufferSize = 1024 * 8;
		byte[] bytes = new byte[bufferSize];
		for (;;) {
			int count = is.read(bytes, 0, bufferSize);
			if (count == -1) // File EOF
				break;
			os.write(bytes, 0, count);
		}
	}

	private static File getExternalCacheDirectory(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(),
				"Android"), "data");
		File cacheDir = new File(new File(dataDir, context.getPackageName()), "cache");

		if (!cacheDir.exists()) {
			try {
				/*
				 * If not ".nomedia" exist ,the image will be scan into gallery
				 */
				new File(dataDir, ".nomedia").createNewFile();
			} catch (IOException e) {
			}
			// Returning null here makes getCacheDirectory fall back to the internal cache.
			if (!cacheDir.mkdirs()) {
				cacheDir = null;
			}
		}
		return cacheDir;
	}

}
