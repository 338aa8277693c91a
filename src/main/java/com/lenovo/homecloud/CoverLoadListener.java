package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

/**
 * All three callbacks are empty; a load failure or success triggers nothing here.
 */
class CoverLoadListener implements DisplayListener {
	final MediaListAdapter adapter;

	CoverLoadListener(MediaListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadFailed(LoadError loadError) {
	}

	@Override
	public void onLoadSuccess(Bitmap bitmap) {
	}
}
