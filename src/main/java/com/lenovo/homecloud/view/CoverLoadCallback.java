/*
 * Receives picture-loader events for one MusicAlbumAdapter row and holds that row's view holder,
 * so it can reset the row's images when a load starts.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class CoverLoadCallback implements DisplayListener {

    final MusicAlbumAdapter adapter;

    private final MusicAlbumViewHolder holder;

    CoverLoadCallback(MusicAlbumAdapter context, MusicAlbumViewHolder _holder) {
        adapter = context;
        holder = _holder;
    }

    @Override
    public void onStart() {
        // When a load starts, the cover and shadow are reset to the default album cover and cover
        // shadow, so a recycled row does not keep an old image. onFail and onSuccess do nothing
        // here.
        holder.cover.setImageResource(R.drawable.music_album_default_cover);
        holder.shadow.setImageResource(R.drawable.music_album_cover_shadow);
    }

    @Override
    public void onFail(LoadError error) {
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
    }
}
