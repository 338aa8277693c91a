/*
 * Holds the views of one album grid cell. VideoAlbumAdapter finds them once at inflation and
 * reuses them through the view tag.
 */
package com.lenovo.homecloud;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for grid view.
 */
class VideoAlbumViewHolder {
    final VideoAlbumAdapter adapter;
	VideoAlbumViewHolder(VideoAlbumAdapter adapter){
        this.adapter = adapter;
    }
	ImageView thumbnail;

	TextView albumName;

	TextView photoNumber;
	
	ImageButton playButton;
}
