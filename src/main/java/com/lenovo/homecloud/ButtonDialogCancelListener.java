/*
 * Cancels the dialog whose button was clicked, whatever the button index, so the dialog's cancel
 * handling runs.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class ButtonDialogCancelListener implements DialogInterface.OnClickListener {
	final MouseRunningActivityButton button;

	ButtonDialogCancelListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
