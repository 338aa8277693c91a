package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Any key on the wait dialog cancels the running folder request. Returning false still lets the
 * dialog handle the key itself.
 */
class NewFolderKeyListener implements DialogInterface.OnKeyListener {
    final NewFileActivity activity;

    NewFolderKeyListener(NewFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (activity.requestTask != null) {
            activity.requestTask.cancel(true);
        }
        return false;
    }
}
