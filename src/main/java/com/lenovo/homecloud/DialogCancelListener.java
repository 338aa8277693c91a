/*
 * Cancels the dialog whose button was clicked, whatever the button index, so its cancel handling
 * runs.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final MouseRunningActivity activity;

	DialogCancelListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
