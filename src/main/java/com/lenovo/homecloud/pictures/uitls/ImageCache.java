package com.lenovo.homecloud.pictures.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.cache.DefaultDiskCache;
import com.lenovo.homecloud.pictures.cache.FileResolver;
import com.lenovo.homecloud.pictures.cache.HashKeyGenerator;

import java.io.File;

/**
 * Two-level bitmap cache for ImageFetcher: decoded bitmaps in memory, sized in kilobytes, and the
 * downloaded files in a folder of the app's cache directory, one file per URL.
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	private File diskCacheDir;

	private FileResolver diskCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new BitmapLruCache(params.memCacheSize);
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
		diskCache = new DefaultDiskCache(diskCacheDir, new HashKeyGenerator());
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	/**
	 * The file that holds, or will hold, the download of url.
	 */
	public File getDiskCacheFile(String url) {
		diskCacheDir.mkdirs();
		return diskCache.resolve(url);
	}

	/**
	 * Empties the memory cache and deletes every cached file.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Drops the bitmaps held in memory; the files stay for the next start.
	 */
	public void close() {
		memoryCache.evictAll();
	}

	/**
	 * Counts each entry by its bitmap's size in kilobytes.
	 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> {

		BitmapLruCache(int maxSizeKb) {
			super(maxSizeKb);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			int size = bitmap.getByteCount() / 1024;
			return size == 0 ? 1 : size;
		}
	}

	/**
	 * Where the disk cache lives and how much memory the bitmaps may take.
	 */
	public static class ImageCacheParams {

		File diskCacheDir;

		/** In kilobytes; 5 MB unless setMemCacheSizePercent sets it. */
		int memCacheSize = 1024 * 5;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(CacheUtils.getCacheDirectory(context), diskCacheDirectoryName);
		}

		/**
		 * Sizes the memory cache as a share of the memory the VM may use (0.25 is a quarter).
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
