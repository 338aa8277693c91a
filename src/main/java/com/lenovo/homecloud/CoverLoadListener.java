/*
 * Image loader callback passed with each cover display. Its start, failure and success handlers
 * are all empty, so no follow-up happens after loading.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class CoverLoadListener implements DisplayListener {
	final MediaListAdapter adapter;

	CoverLoadListener(MediaListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFail(LoadError loadError) {
	}

	@Override
	public void onSuccess(Bitmap bitmap) {
	}
}
