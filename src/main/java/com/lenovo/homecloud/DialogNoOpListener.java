/*
 * Dialog button listener whose click handler is empty, for a button needing no action.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {
	final MouseRunningActivity activity;

	DialogNoOpListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
