/*
 * Caches one row's child views so that rebinding a recycled row needs no further findViewById
 * lookups.
 */
package com.lenovo.homecloud;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class MediaViewHolder {
	TextView name;

	ImageView cover;

	ImageButton playToButton;

	ImageView playIcon;

	final MediaListAdapter adapter;

	MediaViewHolder(MediaListAdapter adapter) {
		this.adapter = adapter;
	}
}
