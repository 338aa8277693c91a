/*
 * Finishes a download request when any message reaches it, ignoring the message's content. Each
 * record in the adapter's downloadItems is added to the task service, the adapter's wait dialog is
 * dismissed if it is showing, and a short download-added toast is shown.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;

import java.util.List;

class FileListAdapterHandler extends Handler {
  final LocalFileAdapter adapter;
  
  FileListAdapterHandler(LocalFileAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public void handleMessage(Message msg) {
    for (TransferRecord record: (List<TransferRecord>) adapter.downloadItems) {
      SessionState.taskService.addDownload(record);
    }
    // The dialog is dismissed only while it is shown and while the adapter still holds a context.
    if (adapter.waitDialog != null && adapter.waitDialog.isShowing() && adapter.context != null) {
      adapter.waitDialog.dismiss();
    }
    Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.task_add_download), Toast.LENGTH_SHORT).show();
  }

}
