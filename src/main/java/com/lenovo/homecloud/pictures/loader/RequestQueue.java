package com.lenovo.homecloud.pictures.loader;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * FIFO of pending requests plus the URLs queued but not yet taken.
 */
public class RequestQueue {

	private Queue pending = new LinkedList();

	/**
	 * Vector locks per call, so isLoading needs no queue lock.
	 */
	private Vector loadingUrls = new Vector();

	private static RequestQueue instance;

	/**
	 * Lazy and unsynchronized.
	 */
	public static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * Adds a request at the end of the queue and notifies waiting threads.
	 * 
	 * @param loadRequest
	 */
	public synchronized boolean enqueue(LoadRequest loadRequest) {
		// Waiters can't run until this method returns, so they see the added request.
		notifyAll();
		boolean result = pending.add(loadRequest);
		// Duplicate URLs are stored twice; each take removes one occurrence.
		loadingUrls.add(loadRequest.request.getUrl());
		return result;
	}

	public boolean isLoading(String url) {
		return loadingUrls.contains(url);
	}

	/**
	 * Returns true if the queue has no more elements in it.
	 */
	public synchronized boolean isEmpty() {
		return pending.isEmpty();
	}

	/**
	 * Returns the head, and removes it from the queue, or waits until there's
	 * an element available.
	 */
	public synchronized LoadRequest take() {
		// Waits until something is queued. Interrupts are printed and the wait continues.
		notifyAll();
		while (pending.isEmpty()) {
			try {
				Log.d("ParamQueue", "++++++++++isEmpty++++++++");
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LoadRequest request = (LoadRequest) pending.poll();
		// The URL leaves this list once taken, so isLoading is false during the download.
		// DisplayTask.loadingUris covers that window.
		loadingUrls.remove(request.request.getUrl());
		return request;
	}

	/**
	 * Clear all elements in this Queue.
	 */
	public synchronized void clear() {
		pending.clear();
		loadingUrls.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		pending = null;
		loadingUrls = null;
		super.finalize();
	}

}
