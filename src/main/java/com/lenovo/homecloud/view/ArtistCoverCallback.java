/*
 * Display listener bound to an ArtistAdapter. All three of its callbacks are empty, so image load
 * events for it change nothing, and the adapter reference is only stored.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class ArtistCoverCallback implements DisplayListener {

    final ArtistAdapter adapter;

    ArtistCoverCallback(ArtistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Bitmap image) {
    }

    @Override
    public void onFail(LoadError error) {
    }
}
