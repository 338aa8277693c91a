package com.lenovo.homecloud;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one list row. Only the adapter is set here, so the view fields stay null
 * until they are assigned.
 */
class ItemViewHolder {
   final LocalFileAdapter adapter;
   TextView nameText;
   TextView sizeText;
   TextView timeText;
   ImageView icon;
   CheckBox checkBox;
   ImageButton menuButton;
   HorizontalScrollView actionScroll;
   Button openButton;
   Button renameButton;
   Button copyButton;
   Button moveButton;
   Button deleteButton;
   Button shareButton;
   ItemViewHolder(LocalFileAdapter adapter) {
    this.adapter = adapter;
}
}
