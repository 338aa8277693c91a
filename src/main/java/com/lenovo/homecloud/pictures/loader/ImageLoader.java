/*
 * Singleton entry point for showing remote images in ImageViews. setConfig must be called first;
 * otherwise display returns without doing anything. display sizes a request, notifies the listener
 * and starts the executors if needed. It then queues a LoadRequest and submits the shared
 * DisplayTask to a pool. stop and release shut the pools down, and the next display builds new
 * ones.
 */
package com.lenovo.homecloud.pictures.loader;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private String tag = "ImageLoad";

	private ExecutorService taskExecutor;

	private ExecutorService singleExecutor;

	private RequestQueue queue = RequestQueue.getInstance();

	private ImageLoaderConfig config;

	private DisplayTask displayTask;

	private static volatile ImageLoader instance;

	/**
	 * Reads the view's private mMaxWidth and mMaxHeight by reflection. A negative or
	 * Integer.MAX_VALUE (unset) value becomes -1, and a reflection failure sets both to -1. Only
	 * when both are non-positive are the layout params used. For example, an unset max size with
	 * 200x150 layout params gives 200x150.
	 */
	private ImageRequest buildRequest(ImageView view, String uri, DisplayListener listener) {
		ImageRequest build = new ImageRequest();
		int width = 0, height = 0;
		try {
			Field maxWidthF = ImageView.class.getDeclaredField("mMaxWidth");
			Field maxHeightF = ImageView.class.getDeclaredField("mMaxHeight");
			maxWidthF.setAccessible(true);
			maxHeightF.setAccessible(true);
			width = (Integer) maxWidthF.get(view);
			height = (Integer) maxHeightF.get(view);
			if (width < 0 || width >= Integer.MAX_VALUE) {
				width = -1;
			}
			if (height < 0 || height >= Integer.MAX_VALUE) {
				height = -1;
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			width = height = -1;
		}
		if (width <= 0 && height <= 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			width = params.width;
			height = params.height;
		}

		build.setHeight(height);
		build.setWidth(width);
		build.setView(view);
		build.setUrl(uri);
		build.setListener(listener);
		return build;
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the pools from the config's thread count and factory. It also rebuilds them after
	 * stop or release, since the shut-down or null executors are replaced.
	 */
	private void ensureExecutors() {
		if (taskExecutor == null || taskExecutor.isShutdown()) {
			taskExecutor = Executors.newFixedThreadPool(config.getThreadCount(),
					config.getThreadFactory());
		}

		if (singleExecutor == null || singleExecutor.isShutdown()) {
			singleExecutor = Executors.newSingleThreadExecutor(config.getThreadFactory());
		}

		if (displayTask == null) {
			displayTask = DisplayTask.getInstance();
		}
	}

	public void setConfig(ImageLoaderConfig config) {
		if (config == null) {
			throw new IllegalArgumentException(
					"ImageLoadConfig can not be initialized with null");
		}
		// The first non-null config is kept, and later calls are ignored without error.
		if (this.config == null) {
			this.config = config;
		}

	}

	public void display(String uri, ImageView view, DisplayListener listener) {
		if (config == null || view == null)
			return;
		ImageRequest request = buildRequest(view, uri, listener);
		// onStart runs on the caller's thread, even when the URL is already queued and nothing new
		// is added.
		listener.onStart();
		ensureExecutors();
		// A URL still pending in the queue is not queued again, so this view and listener get no
		// further callback.
		if (!queue.isLoading(uri)) {
			// new Handler() binds to the calling thread's Looper, so display needs a thread that
			// has one. Results are posted back there.
			LoadRequest loadRequest = new LoadRequest(config, request, new Handler());
			queue.enqueue(loadRequest);
			// One submission per queued request. The same DisplayTask may then run on several pool
			// threads, each draining the shared queue.
			taskExecutor.submit(displayTask);
		}
	}

	public void stop() {
		if (taskExecutor != null) {
			taskExecutor.shutdown();
		}
		if (singleExecutor != null) {
			singleExecutor.shutdown();
		}

	}

	public void release() {
		stop();
		// Clearing the references makes ensureExecutors build new pools on the next display.
		taskExecutor = null;
		singleExecutor = null;
	}

}
