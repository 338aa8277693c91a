/*
 * Sends every row tap to UploadView.toggleSelection with the tapped position, which flips that
 * item's check and refreshes the upload button.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

class UploadItemClickListener implements AdapterView.OnItemClickListener {
    final UploadView owner;

    UploadItemClickListener(UploadView uploadview) {
        owner = uploadview;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
        owner.toggleSelection(position);
    }
}
