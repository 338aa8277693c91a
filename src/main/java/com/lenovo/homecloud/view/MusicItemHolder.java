/*
 * Caches the views of one music row, so MusicListAdapter looks them up once per inflated row and
 * reuses them when the row view is recycled.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MusicItemHolder {
    final MusicListAdapter adapter;
    TextView nameView;
    TextView infoView;
    ImageButton menuButton;
    ImageView playIcon;
    ImageButton playToButton;
    TextView downloadView;
    TextView shareView;
    TextView deleteView;
    LinearLayout menuBar;

    MusicItemHolder(MusicListAdapter adapter) {
        this.adapter = adapter;
    }
}
