/*
 * Posted through the request's Handler to report a LoadError to the request listener's onFail.
 */
package com.lenovo.homecloud.pictures.loader;

class ErrorNotifier implements Runnable {
	final DisplayTask task;

	ErrorNotifier(DisplayTask task, LoadRequest loadRequest, LoadError error) {
		this.task = task;
		this.request = loadRequest;
		this.error = error;
	}

	private final LoadRequest request;

	private final LoadError error;

	@Override
	public void run() {
		request.request.getListener().onFail(error);
	}
}
