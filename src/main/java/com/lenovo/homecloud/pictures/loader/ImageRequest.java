/*
 * Mutable holder for one display call: target width and height, URL, view and listener.
 * ImageLoader fills it in. BitmapDecoder reads the size and the view's scale type, and DisplayTask
 * reads the URL.
 */
package com.lenovo.homecloud.pictures.loader;

import android.widget.ImageView;

public class ImageRequest {

	/**
	 * These may be -1 or layout constants, not pixels, when the size is unknown.
	 */
	private int width;
	private int height;
	private String url;
	private ImageView view;
	private DisplayListener listener;

	public ImageRequest() {
	}

	public DisplayListener getListener() {
		return listener;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setListener(DisplayListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ImageView getView() {
		return view;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
