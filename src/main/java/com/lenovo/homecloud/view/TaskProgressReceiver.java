/*
 * Tracks a download started from the music page through progress broadcasts. Flag 6 updates the
 * download dialog. Flag 10 closes the dialog, unregisters page.downloadReceiver and, for a pending
 * share, shares the saved file. Other actions and flags are ignored.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.R;

class TaskProgressReceiver extends BroadcastReceiver {
    final MusicAllPage page;

    TaskProgressReceiver(MusicAllPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver".equals(action)) {
            int flag = intent.getIntExtra("flag", -1);
            switch (flag) {
                case 6:
                    // The progress text is cut at its last '.', so "42.7" is shown as 42%. The
                    // text must contain a '.'.
                    String process = intent.getStringExtra("task_file_progress_flag");
                    if (page.downloadDialog != null) {
                        page.downloadDialog.setMessage(
                                page.getResources().getString(R.string.share_progress_info, process.substring(0, process.lastIndexOf(".")) + "%"));
                    }
                    break;

                case 10:
                    if (page.downloadDialog != null && page.downloadDialog.isShowing()) {
                        page.downloadDialog.dismiss();
                    }
                    // Unregistered on completion, so later progress broadcasts no longer reach
                    // page.downloadReceiver.
                    page.getContext().unregisterReceiver(page.downloadReceiver);
                    if (page.pendingAction == R.id.music_list_menu_share) {
                        page.shareSong(" ", intent.getStringExtra("filePath"));
                    }
                    break;
            }
        }

    }
}
