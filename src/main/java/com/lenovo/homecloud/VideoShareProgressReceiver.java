/*
 * Follows a download started for sharing through the task progress broadcast. Flag 6 rewrites the
 * progress dialog's text with the percentage. Flag 10 closes the dialog, shares the downloaded
 * file by its path and unregisters the activity's progressReceiver. Other flags and actions are
 * ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoShareProgressReceiver extends BroadcastReceiver {
    private final VideoPlayActivity videoActivity;

    VideoShareProgressReceiver(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver"
                .equals(intent.getAction())) {
            // Reads -1 when the extra is missing, which falls to the default case.
            final int flag = intent.getIntExtra("flag", -1);

            switch (flag) {
                case 6:
                    final String progressInfo = intent
                            .getStringExtra("task_file_progress_flag");

                    if (videoActivity.progressDialog != null) {
                        final String share = videoActivity
                                .getResources()
                                .getString(
                                        R.string.share_progress_info,
                                        progressInfo.substring(0,
                                                progressInfo.lastIndexOf("."))
                                                + "%");

                        videoActivity.progressDialog.setMessage(share);
                    }
                    break;
                case 10:
                    if (videoActivity.progressDialog != null
                            && videoActivity.progressDialog.isShowing()) {

                        videoActivity.progressDialog.dismiss();
                    }
                    // The first argument is a single space; the path comes from the filePath
                    // extra.
                    videoActivity.shareVideo(" ",
                            intent
                                    .getStringExtra("filePath"));
                    // Unregistering here stops further progress broadcasts once the share has
                    // started.
                    videoActivity
                            .unregisterReceiver(videoActivity.progressReceiver);
                    break;
                default:
                    break;
            }
        }
    }
}
