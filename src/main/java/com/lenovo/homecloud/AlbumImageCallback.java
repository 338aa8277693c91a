/*
 * Image-load listener created for each album thumbnail. Its start, success and failure callbacks
 * are all empty, so a load causes nothing beyond the loader's own work.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

/**
 * Listener for each of thumbnail image loading.
 */
class AlbumImageCallback implements DisplayListener {
	final VideoAlbumAdapter adapter;
	AlbumImageCallback(VideoAlbumAdapter adapter){
		this.adapter = adapter;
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
