/*
 * Worker run on ImageLoader's pool that drains the shared RequestQueue. For each request it
 * streams the URL into a cache file chosen by the config's FileResolver. It then decodes that file
 * and posts a BitmapDisplayer or an ErrorNotifier through the request's Handler. One instance is
 * shared, so several pool threads may run it at once.
 */
package com.lenovo.homecloud.pictures.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lenovo.homecloud.pictures.cache.CacheUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplayTask implements Runnable {

	private final String tag = "LoadDisplayTask";

	private RequestQueue queue;

	private static DisplayTask instance;

	/**
	 * Synchronized list of URLs being copied to disk right now; run skips a request whose URL is
	 * in this list.
	 */
	private List loadingUris;

	public DisplayTask() {
		queue = RequestQueue.getInstance();
		loadingUris = Collections.synchronizedList(new ArrayList());
	}

	public static DisplayTask getInstance() {
		if (instance == null) {
			instance = new DisplayTask();
		}
		return instance;
	}

	/**
	 * Downloads before every decode, even when the cache file already exists, and returns null
	 * after posting an error. On an IOException it deletes the partly written file. A malformed
	 * URL raises URISyntaxException, which the Throwable branch reports as UNKNOWN_ERROR.
	 */
	private Bitmap loadImage(LoadRequest loadRequest) {
		ImageLoaderConfig config = loadRequest.config;
		ImageRequest request = loadRequest.request;
		File imageFile = config.getFileCache().resolve(request.getUrl());
		Bitmap bitmap = null;
		try {

			downloadToFile(imageFile, loadRequest);

			bitmap = decodeUri(imageFile.toURI(), loadRequest);

			// Null comes from an undecodable file, or from an IOException that decodeUri
			// swallowed; both are reported as IO_ERROR.
			if (bitmap == null) {
				postError(LoadError.IO_ERROR, loadRequest);
			}

		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			postError(LoadError.IO_ERROR, loadRequest);
			if (imageFile.exists()) {
				imageFile.delete();
			}
		} catch (OutOfMemoryError e) {
			Log.e(tag, e.getMessage(), e);
			postError(LoadError.OUT_OF_MEMORY, loadRequest);
		} catch (Throwable e) {
			Log.e(tag, e.getMessage(), e);
			postError(LoadError.UNKNOWN_ERROR, loadRequest);
		}
		return bitmap;
	}

	/**
	 * Decodes from the local file's URI, so the Downloader takes its file branch. An IOException
	 * yields null. An OutOfMemoryError is rethrown so loadImage can report OUT_OF_MEMORY.
	 */
	private Bitmap decodeUri(URI uri, LoadRequest loadRequest) {
		Bitmap result = null;
		ImageLoaderConfig config = loadRequest.config;
		ImageRequest request = loadRequest.request;
		BitmapDecoder bitmapDecoder = new BitmapDecoder(uri, config.getDownloader());
		try {
			result = bitmapDecoder.decode(request);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e(tag, e.getMessage(), e);

			System.gc();

			throw e;

		}
		return result;
	}

	private void postError(final LoadError error, final LoadRequest loadRequest) {
		loadRequest.handler.post(new ErrorNotifier(this, loadRequest, error));
	}

	private void downloadToFile(File imageFile, LoadRequest loadRequest) throws IOException,
			URISyntaxException {
		// The URL is marked before the network stream opens and unmarked in the finally, so a
		// failed download frees it too.
		loadingUris.add(loadRequest.request.getUrl());
		ImageLoaderConfig config = loadRequest.config;
		ImageRequest request = loadRequest.request;
		InputStream is = config.getDownloader().openStream(new URI(request.getUrl()));
		try {
			FileOutputStream os = new FileOutputStream(imageFile);
			OutputStream bufferedOs = new BufferedOutputStream(os);
			try {
				CacheUtils.copyStream(is, bufferedOs);
			} finally {
				// Closing the buffered stream first flushes its last bytes into the file.
				bufferedOs.close();
				os.close();
			}
		} finally {
			loadingUris.remove(loadRequest.request.getUrl());
			is.close();
		}
	}

	@Override
	public void run() {
		// Keeps taking requests while any are queued. A failed load ends this run and leaves the
		// rest of the queue to runs submitted later.
		while (!queue.isEmpty()) {
			LoadRequest loadRequest = queue.take();
			if(loadingUris.contains(loadRequest.request.getUrl())){
				// A request skipped here is dropped, and its listener gets no further callback.
				continue;
			}
			ImageRequest request = loadRequest.request;
			Handler handler = loadRequest.handler;
			Bitmap bitmap = loadImage(loadRequest);
			if (bitmap != null) {
				handler.post(
						new BitmapDisplayer(bitmap, request.getView(), request.getListener()));
			} else {
				break;
			}
		}
	}

}
