/*
 * On any key event in the dialog it is set on, this cancels the pending request task; returning
 * false leaves the dialog to handle the key itself.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final NewFileActivity activity;

    DialogKeyListener(NewFileActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        if (this.activity.requestTask != null) {
            this.activity.requestTask.cancel(true);
        }
        return false;
    }
}
