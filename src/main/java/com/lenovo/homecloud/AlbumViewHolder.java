/*
 * Caches one album row's child views so a reused row skips the findViewById lookups; AlbumAdapter
 * stores it as the row tag.
 */
package com.lenovo.homecloud;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {

	final AlbumAdapter adapter;
    ImageButton playButton;
    TextView albumName;
    TextView photoCount;
    ImageView thumbnail;

    AlbumViewHolder(AlbumAdapter adapter1)
    {
        adapter = adapter1;
    }
}
