/*
 * Lets Back on the adapter's wait dialog abort pending work. It cancels the adapter's request task
 * while that task is running, the current task of a FileManageActivity host, and the request of a
 * FileSearchList host, each only when present.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

class FileListKeyListener implements DialogInterface.OnKeyListener {
  final LocalFileAdapter adapter;
  private final Context context;
  
  FileListKeyListener(LocalFileAdapter adapter, Context context) {
    this.adapter = adapter;
    this.context = context;
  }
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK){
      if (adapter.currentTask != null && adapter.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
        adapter.currentTask.cancel(true);
      } 
      // The host checks use instanceof, so for any other kind of context only the adapter's own
      // task is cancelled.
      if (context instanceof FileManageActivity && ((FileManageActivity) context).getCurrentTask() != null) {
          ((FileManageActivity) context).getCurrentTask().cancel(true);
      }
      if (context instanceof FileSearchList && ((FileSearchList) context).getRequest() != null) {
    	  ((FileSearchList) context).getRequest().cancel(true);
      }
    }
    // Returning false leaves the key unconsumed, so the dialog's own Back handling still runs
    // after these cancels.
    return false;
  }

}
