/*
 * Dialog button listener with an empty click handler, for a button that needs no action of its
 * own.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class ButtonDialogNoOpListener implements DialogInterface.OnClickListener {
	final MouseRunningActivityButton button;

	ButtonDialogNoOpListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
