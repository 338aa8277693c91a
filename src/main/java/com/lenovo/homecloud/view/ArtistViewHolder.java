package com.lenovo.homecloud.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches a row's child views so recycled rows skip findViewById.
 */
class ArtistViewHolder {

    @SuppressWarnings("unused")
    final ArtistAdapter adapter;

    ImageView cover;

    ImageView shadow;

    ImageButton playButton;

    TextView playToButton;

    ImageButton menuButton;

    LinearLayout menuBar;

    TextView artistName;

    TextView musicCount;

    ArtistViewHolder(ArtistAdapter ctx) {
        super();
        adapter = ctx;
    }
}
