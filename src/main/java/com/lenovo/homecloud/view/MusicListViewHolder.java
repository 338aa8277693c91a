/*
 * Groups the play icon, song name and album name views of one music list row, along with the
 * MusicListViewAdapter it belongs to.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.TextView;

class MusicListViewHolder {

    ImageView playIcon;
    TextView songName;
    TextView albumName;

    final MusicListViewAdapter adapter;

    MusicListViewHolder(MusicListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
