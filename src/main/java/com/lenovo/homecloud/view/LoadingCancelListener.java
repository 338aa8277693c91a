/*
 * When the loading dialog is cancelled, stops the owning UploadView's loadTask with cancel(true),
 * but only if that task exists and is still RUNNING.
 */
package com.lenovo.homecloud.view;

import android.content.DialogInterface;
import android.os.AsyncTask;

 class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final UploadView owner;

     LoadingCancelListener(UploadView uploadview) {
        owner = uploadview;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (owner.loadTask != null && owner.loadTask.getStatus() == AsyncTask.Status.RUNNING){
            owner.loadTask.cancel(true);
        }
    }
}
