/*
 * Updates the picture viewer's share progress dialog from download progress broadcasts and, when
 * the download ends, closes the dialog and may share the downloaded file.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver {
    final PicturePlayActivity activity;

    DownloadProgressReceiver(PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver"
                .equals(intent.getAction())) {
            // Flag 6 carries a progress update and flag 10 the end of the download; a missing flag
            // reads as -1 and, like any other value, is ignored.
            int flag = intent.getIntExtra("flag", -1);
            switch (flag) {
                case 6:
                    // The text is cut at its last dot, so a progress of "45.67" is shown as "45%".
                    String progressStr = intent
                            .getStringExtra("task_file_progress_flag");
                    if (activity.shareProgressDialog != null) { // 显示下载进度
                        activity.shareProgressDialog
                                .setMessage(activity.getResources().getString(
                                        R.string.share_progress_info,
                                        progressStr.substring(0, progressStr
                                                .lastIndexOf("."))
                                                + "%"));
                    }
                    break;
                case 10:

                    // The dismiss is skipped while the activity is finishing.
                    if (activity.shareProgressDialog != null
                            && activity.shareProgressDialog.isShowing()
                            && !activity.isFinishing()) { // 退出进度条
                        activity.shareProgressDialog.dismiss();
                    }
                    // The file is shared only when pendingAction is 2; otherwise the broadcast just
                    // closes the progress display.
                    if (activity.pendingAction == 2) {
                        // The shared text is a single space, and the path comes from the
                        // broadcast's filePath extra.
                        activity.shareMedia(
                                " ",
                                intent.getStringExtra("filePath"));
                    }

                    break;
            }
        }
    }
}
