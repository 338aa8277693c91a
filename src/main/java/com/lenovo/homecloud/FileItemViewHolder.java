/*
 * Holds the views of one file row for LocalFileAdapter: name, size and time texts, an icon, a
 * selection check box, a menu button, a horizontal scroll bar and six action buttons.
 */
package com.lenovo.homecloud;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder {
   final LocalFileAdapter adapter;
   TextView name;
   TextView size;
   TextView time;
   ImageView logo;
   CheckBox selectedBox;
   ImageButton menu;
   HorizontalScrollView menuBar;
   Button downloadButton;
   Button renameButton;
   Button copyToButton;
   Button moveToButton;
   Button deleteButton;
   Button shareButton;
   FileItemViewHolder(LocalFileAdapter adapter) {
    this.adapter = adapter;
}
}
