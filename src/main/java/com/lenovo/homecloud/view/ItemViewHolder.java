/*
 * Caches the child views of one playlist row so PlayListAdapter.getView can rebind a recycled row
 * without repeating findViewById lookups.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    ImageView audioThumb;
    ImageView imageThumb;
    TextView info;
    ImageView label;
    final PlayListAdapter adapter;
    TextView title;
    ImageView videoThumb;

    ItemViewHolder(PlayListAdapter adapter) {
        this.adapter = adapter;
    }
}
