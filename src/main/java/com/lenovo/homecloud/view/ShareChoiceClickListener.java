package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Confirm button of the share prompt. It closes the prompt, then downloads using the path, size
 * and MIME type captured when the prompt was built.
 */
class ShareChoiceClickListener implements View.OnClickListener {
    final MusicAllPage page;
    private final String filePath;
    private final String fileSize;
    private final String mimeType;
    private final ConfirmCancelDialogHelper dialog;

    ShareChoiceClickListener(MusicAllPage page, ConfirmCancelDialogHelper dialog, String filePath, String fileSize, String mimeType) {
        this.page = page;
        this.dialog = dialog;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        page.downloadFile(filePath, fileSize, mimeType);
    }

}
