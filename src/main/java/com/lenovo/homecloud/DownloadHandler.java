/*
 * Receives the signal sent after the activity's results list has been filled with download
 * records, and handles every message the same way. It queues each record with the task service. It
 * then closes the dialogs, shows a "download added" toast and leaves selection mode.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;

class DownloadHandler extends Handler {
  final FileManageActivity activity;
  DownloadHandler(FileManageActivity activity) {
    this.activity = activity;
}
  public void handleMessage(Message msg) {
      for(TransferRecord record : activity.results) {
          SessionState.taskService.addDownload(record);
      }
      activity.dismissDialogs();
      Toast.makeText(activity, activity.getResources().getString(R.string.task_add_download), Toast.LENGTH_SHORT).show();
      activity.exitSelectionMode();
  }
}
