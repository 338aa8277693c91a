/*
 * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on. The counter is atomic, so
 * concurrent thread creation in one factory never repeats a number.
 */
package com.lenovo.homecloud.asynctask;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCounter;

	TaskThreadFactory() {
		threadCounter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, (new StringBuilder())
				.append("AsyncTask #")
				.append(threadCounter.getAndIncrement()).toString());
	}

}
