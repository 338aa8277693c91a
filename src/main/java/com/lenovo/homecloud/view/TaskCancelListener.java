/*
 * When its dialog is cancelled, interrupts the owner's pending AsyncTask if it is running; a
 * missing, finished or not yet started task is left alone.
 */
package com.lenovo.homecloud.view;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final MusicUploadView owner;

    TaskCancelListener(MusicUploadView owner){
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.owner.pendingTask != null && this.owner.pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.owner.pendingTask.cancel(true);
        }
    }

}
