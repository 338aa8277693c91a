/*
 * Listener for the physical-path request sent from the share menu. On send it shows a progress
 * dialog unless one is already showing and stores it in alertDialog. An extended reply for message
 * 61 closes that dialog and passes path and size to playOrDownload, or reports the failure.
 * Replies for other message ids are ignored, and the plain reply and failure callbacks do nothing.
 */
package com.lenovo.homecloud;

import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;

class ShareTaskCallback implements ExtendedMessageListener {
    private final VideoPlayActivity videoActivity;

    ShareTaskCallback(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onMessageSent(int sequenceId) {
        // Reuses a dialog that is already showing, so repeated sends do not stack dialogs; the
        // reply handler closes whichever one is stored.
        if (videoActivity.alertDialog == null || !videoActivity.alertDialog.isShowing()) {
            videoActivity.alertDialog = CircleProgressDialog
                    .showProgressDialog(videoActivity,
                            videoActivity.getText(R.string.proccess_wait));
        }
    }

    /**
     * Does nothing; only extended replies are acted on.
     */
    @Override
    public void onMessageReply(int sequenceId,
                               int status, String result) {
    }

    @Override
    public void onMessageReplyExtended(int msgId, int statusCode,
                                       String path, String fileSize) {
        switch (msgId) {
            case 61:
                // Success needs status 0, a non-empty path and a non-null fileSize. path
                // and fileSize are then handed to playOrDownload in that order, after the
                // dialog is closed.
                if (statusCode == 0 && !TextUtils.isEmpty(path)
                        && fileSize != null) {

                    if (videoActivity.alertDialog != null
                            && videoActivity.alertDialog.isShowing()) {
                        videoActivity.alertDialog.dismiss();
                    }
                    videoActivity.playOrDownload(path, fileSize);

                } else {
                    // Status -1 shows a network-error toast and closes the dialog.
                    if (statusCode == -1) {
                        Toast.makeText(videoActivity.getApplicationContext(),
                                R.string.error_network,
                                Toast.LENGTH_SHORT).show();
                        if (videoActivity.alertDialog != null
                                && videoActivity.alertDialog.isShowing()) {
                            videoActivity.alertDialog.dismiss();
                        }
                    } else {
                        // Other failures toast and close the dialog only when path or
                        // fileSize is empty. A non-zero status with both present leaves the
                        // dialog showing.
                        if (TextUtils.isEmpty(path)
                                || TextUtils.isEmpty(fileSize)) {
                            Toast.makeText(videoActivity.getApplicationContext(),
                                    R.string.directory_not_exist,
                                    Toast.LENGTH_SHORT).show();
                            if (videoActivity.alertDialog != null
                                    && videoActivity.alertDialog.isShowing()) {
                                videoActivity.alertDialog.dismiss();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Does nothing; the dialog is closed only from onMessageReplyExtended.
     */
    @Override
    public void onMessageFailed(int sequenceId) {
    }
}
