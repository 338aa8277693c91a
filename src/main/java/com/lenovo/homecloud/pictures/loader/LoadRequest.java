/*
 * Pairs an ImageRequest with its config and with the Handler of the thread that called display.
 * Results are posted to that Handler.
 */
package com.lenovo.homecloud.pictures.loader;

import android.os.Handler;

public class LoadRequest {

	public ImageLoaderConfig config;

	public ImageRequest request;

	public Handler handler;

	public LoadRequest(ImageLoaderConfig config, ImageRequest request, Handler handler) {
		super();
		this.config = config;
		this.request = request;
		this.handler = handler;
	}

}
