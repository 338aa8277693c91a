/*
 * Listens for the download-progress broadcast action and mirrors it in the owning VideoAllView.
 * Flag 6 rewrites the download dialog's message as a whole percentage. Flag 10 closes the dialog
 * and unregisters owner.downloadReceiver. When owner.pendingAction is the share menu id, flag 10
 * also passes the "filePath" extra to shareFile. Other flags are ignored.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.R;

/**
 * This broadcast is used for receive the progress message of download-task and update the view.
 */
  class DownloadProgressReceiver extends BroadcastReceiver{

    final com.lenovo.homecloud.view.VideoAllView owner;

     DownloadProgressReceiver( com.lenovo.homecloud.view.VideoAllView videoAllView) {
        owner = videoAllView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver".equals(intent.getAction())) {
            int type = intent.getIntExtra("flag", -1);
            switch (type) {
                case 6:
                    String info = intent.getStringExtra("task_file_progress_flag");
                    // Drops everything from the last '.' on, so "42.7" becomes "42" and then
                    // "42%". The extra must contain a '.', because lastIndexOf returns -1
                    // otherwise and substring throws.
                    StringBuilder sb = new StringBuilder(info.substring(0, info.lastIndexOf(".")));
                    owner.downloadDialog.setMessage(owner.getResources().getString(
                            R.string.share_progress_info, sb.append("%").toString()));
                    break;
                case 10:
                    if (owner.downloadDialog != null && owner.downloadDialog.isShowing()) {
                        owner.downloadDialog.dismiss();
                    }
                    owner.getContext().unregisterReceiver(owner.downloadReceiver);
                    if( owner.pendingAction == R.id.menu_share){
                        owner.shareFile("", intent.getStringExtra("filePath"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
