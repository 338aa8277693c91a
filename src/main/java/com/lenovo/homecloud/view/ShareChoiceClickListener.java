package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Confirm button of the share prompt. It closes the prompt, then downloads using the file name,
 * URL and size captured when the prompt was built.
 */
class ShareChoiceClickListener implements View.OnClickListener {
    final MusicAllPage page;
    private final String fileName;
    private final String url;
    private final String size;
    private final ConfirmCancelDialogHelper dialog;

    ShareChoiceClickListener(MusicAllPage page, ConfirmCancelDialogHelper dialog, String fileName, String url, String size) {
        this.page = page;
        this.dialog = dialog;
        this.fileName = fileName;
        this.url = url;
        this.size = size;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        page.downloadFile(fileName, url, size);
    }

}
