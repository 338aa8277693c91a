/*
 * Creates each pool thread for ImageLoader's executors at NORM_PRIORITY + 1, one step above the
 * default priority.
 */
package com.lenovo.homecloud.pictures.loader;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
	final ImageLoaderConfig config;

	PriorityThreadFactory(ImageLoaderConfig conf) {
		this.config = conf;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setPriority(Thread.NORM_PRIORITY + 1);
		return thread;
	}
}
