/*
 * Caches one video row's views. VideoListAdapter.getView fills it after inflating a row, keeps it
 * as the row's tag and reads it back when the row is recycled.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class VideoViewHolder {
    final VideoListAdapter adapter;
    ImageView cover;
    LinearLayout menuBar;
    ImageButton menuButton;
    ImageButton playToButton;
    TextView deleteButton;
    TextView downloadButton;
    TextView duration;
    TextView name;
    TextView shareButton;
    TextView size;

     VideoViewHolder(VideoListAdapter videolistadapter)
    {
        adapter = videolistadapter;
    }
}
