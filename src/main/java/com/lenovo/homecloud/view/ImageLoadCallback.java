/*
 * Display listener given to the image fetcher for each video cover. onStart, onSuccess and onFail
 * all have empty bodies, so no load outcome triggers any extra action here.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class ImageLoadCallback implements DisplayListener {
    final VideoListAdapter owner;

    ImageLoadCallback(VideoListAdapter videolistadapter) {
        owner = videolistadapter;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Bitmap bitmap) {

    }

    @Override
    public void onFail(LoadError loaderror) {

    }
}
