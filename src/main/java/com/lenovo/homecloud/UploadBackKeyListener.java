/*
 * Dialog key listener for the back key. When back is released, it cancels a running load,
 * dismisses the loading dialog and closes the upload activity with the slide-out animation.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

/**
 * Back key listener for back key of phone to return to back action.
 */
class UploadBackKeyListener implements DialogInterface.OnKeyListener {

    final UpLoadActivity activity;

    UploadBackKeyListener(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back acts, so a single press does not run the close twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Cancel the loading
            if (activity.loadTask != null && activity.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                activity.loadTask.cancel(true);
            }
            activity.dismissLoading();
            activity.finish();
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        // The listener returns false even after handling, so the dialog's own key handling still
        // runs.
        return false;
    }
}
