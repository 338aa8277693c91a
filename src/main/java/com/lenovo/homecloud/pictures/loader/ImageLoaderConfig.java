/*
 * Holds the loader's defaults. These are a disk cache in the directory from CacheUtils with
 * hash-based file names, an HttpDownloader with a 5 s connect and 20 s read timeout, five threads,
 * and a thread factory that raises priority. getInstance builds it once from the first Context it
 * gets; later Contexts are ignored.
 */
package com.lenovo.homecloud.pictures.loader;

import android.content.Context;

import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.cache.DefaultDiskCache;
import com.lenovo.homecloud.pictures.cache.FileResolver;
import com.lenovo.homecloud.pictures.cache.HashKeyGenerator;

import java.io.File;
import java.util.concurrent.ThreadFactory;

public class ImageLoaderConfig {

	private static ImageLoaderConfig instance = null;

	private FileResolver fileCache;

	private Downloader downloader;

	private int threadCount;

	private ThreadFactory threadFactory;

	public ImageLoaderConfig(Context context) {

		File cacheDir = CacheUtils.getCacheDirectory(context);
		downloader = new HttpDownloader(5000, 20 * 1000);
		fileCache = new DefaultDiskCache(cacheDir, new HashKeyGenerator());
		// This is the size of ImageLoader's fixed pool.
		threadCount = 5;
		threadFactory = new PriorityThreadFactory(this);
	}

	public static ImageLoaderConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderConfig(context);
		}
		return instance;
	}

	public ThreadFactory getThreadFactory() {
		return threadFactory;
	}

	public Downloader getDownloader() {
		return downloader;
	}

	public FileResolver getFileCache() {
		return fileCache;
	}

	public int getThreadCount() {
		return threadCount;
	}

}
