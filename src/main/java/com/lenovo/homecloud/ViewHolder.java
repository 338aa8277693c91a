/*
 * Caches a grid cell's thumbnail view in the cell's tag, so reused cells skip findViewById.
 */
package com.lenovo.homecloud;

import android.widget.ImageView;

class ViewHolder {

    ImageView thumbnail;

    final PictureListAdapter adapter;

    ViewHolder(final PictureListAdapter adapter) {
        this.adapter = adapter;
    }
}
