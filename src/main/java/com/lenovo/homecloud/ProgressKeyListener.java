/*
 * Cancels the rename request when any key reaches the rename progress dialog.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final RenameConfirmListener parent;

    ProgressKeyListener(RenameConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (parent.activity.renameTask != null) {
            parent.activity.renameTask.cancel(true);
        }
        // Returning false lets the dialog's own key handling still run.
        return false;
    }
}
