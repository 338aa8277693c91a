/*
 * Cancels the owning ShareFolderView's request task, with thread interruption allowed, when its
 * wait dialog is cancelled. Only a task in the RUNNING state is cancelled.
 */
package com.lenovo.homecloud.view;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class CancelListener implements DialogInterface.OnCancelListener {
  final ShareFolderView owner;

  CancelListener(ShareFolderView owner) {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if ((owner.requestTask != null) && (owner.requestTask.getStatus() == AsyncTask.Status.RUNNING)) {
      owner.requestTask.cancel(true);
    }
  }
}
