/*
 * Positive button of the share confirmation. It closes the dialog, then starts the download of the
 * file to share through VideoAllView.startDownload, using the values captured when the dialog was
 * built.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class ShareConfirmListener implements View.OnClickListener {

    final VideoAllView videoAlbum;
    private final String url;
    private final String fileName;
    private final String size;
    private final ConfirmCancelDialogHelper dialog;

    ShareConfirmListener(VideoAllView videoAlbum,ConfirmCancelDialogHelper dialog, String fileName, String url, String size) {
        this.videoAlbum = videoAlbum;
        this.dialog = dialog;
        this.url = url;
        this.fileName = fileName;
        this.size = size;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissDialog();
        // The order differs from the constructor's: startDownload takes name, url, size.
        videoAlbum.startDownload(fileName, url, size);
    }
}
