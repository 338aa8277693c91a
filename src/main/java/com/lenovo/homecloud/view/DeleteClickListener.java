/*
 * Positive-button handler for the delete confirmation dialog: it closes the dialog, then has the
 * adapter delete the renderer row whose position was captured when the dialog was built.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class DeleteClickListener implements View.OnClickListener {
    final PlayListAdapter adapter;
    private final ConfirmCancelDialogHelper dialog;
    private final int position;

    DeleteClickListener(PlayListAdapter playListAdapter, ConfirmCancelDialogHelper dialog, int position) {
        this.adapter = playListAdapter;
        this.dialog = dialog;
        this.position = position;
    }

    public void onClick(View v) {
        // The dialog is dismissed first, so it closes even if deleteItem then throws.
        this.dialog.dismissDialog();
        this.adapter.deleteItem(this.position);
    }
}
