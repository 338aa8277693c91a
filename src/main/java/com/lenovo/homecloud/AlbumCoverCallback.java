/*
 * Display listener that AlbumAdapter passes when loading a TransferTask cover; its start, success
 * and failure handlers all have empty bodies.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class AlbumCoverCallback implements DisplayListener {

	final AlbumAdapter adapter;

	AlbumCoverCallback(AlbumAdapter adapter1) {
		super();
		this.adapter = adapter1;
	}

	public void onFail(LoadError loadError) {
		
	}

	public void onStart() {
		
	}

	public void onSuccess(Bitmap bitmap) {
		
	}

}
