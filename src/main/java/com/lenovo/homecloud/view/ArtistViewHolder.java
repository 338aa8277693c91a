/*
 * Caches the child views of one artist_item row, so that ArtistAdapter.getView looks them up once
 * at inflation and reuses them when the row is recycled.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ArtistViewHolder {

    ImageView artistCover;
    TextView artistName;
    TextView musicNumber;
    ImageView albumCover;
    ImageButton playType;
    TextView playtoType;
    ImageButton menuButton;
    LinearLayout menuBar;

    /**
     * The owning adapter, set once at construction.
     */
    final ArtistAdapter parent;

    ArtistViewHolder(ArtistAdapter adapter) {
        parent = adapter;
    }
}
