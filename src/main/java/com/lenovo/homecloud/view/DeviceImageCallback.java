/*
 * Listener passed to imageLoader.display for each device icon; its start, success and failure
 * callbacks are empty, so icon loads trigger no extra work in the adapter.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class DeviceImageCallback implements DisplayListener {
	final DeviceListAdapter outer;

	DeviceImageCallback(DeviceListAdapter outer) {
		this.outer = outer;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(Bitmap bitmap) {

	}

	@Override
	public void onFail(LoadError error) {

	}
}
