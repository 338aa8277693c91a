/*
 * MusicAlbumAdapter.getView fills one holder for each inflated row and keeps it as the row's tag,
 * then binds data through these fields each time the row is reused.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches a row's child views so recycled rows skip findViewById.
 */
class MusicAlbumViewHolder {

    @SuppressWarnings("unused")
    final MusicAlbumAdapter adapter;

    ImageView cover;

    /**
     * Looked up from artist_cover, but getView does not touch it again.
     */
    ImageView shadow;

    ImageButton playButton;

    TextView playToButton;

    ImageButton menuButton;

    LinearLayout menuBar;

    TextView artistName;

    TextView musicCount;

    MusicAlbumViewHolder(MusicAlbumAdapter ctx) {
        super();
        adapter = ctx;
    }
}
