/*
 * Passed with each thumbnail request from PictureListAdapter; all three callbacks are empty, so
 * start, success and failure change no adapter state.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class ThumbnailLoadListener implements DisplayListener {

    final PictureListAdapter adapter;

    ThumbnailLoadListener(final PictureListAdapter adapter) {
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
