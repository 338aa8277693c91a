/*
 * Bundles the icon, title, subtitle and checkbox views of one upload row with the owning
 * UploadView.
 */
package com.lenovo.homecloud.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

 class UploadItemViewHolder {
    final UploadView owner;
    ImageView icon;
    TextView subtitle;
    CheckBox checkBox;
    TextView title;

    UploadItemViewHolder(UploadView uploadview) {

        owner = uploadview;
    }
}
