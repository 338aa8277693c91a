/*
 * Button handler for the dialog that RaidConfigCallback shows on a 0002 reply to message 81. It
 * dismisses the dialog, then finishes the page that reply left open.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogFinishListener implements View.OnClickListener {
	
	private final NotificationDialogHelper dialogHelper;

	final RaidConfigCallback callback;

	DialogFinishListener(RaidConfigCallback callback,
			NotificationDialogHelper dialogHelper) {
		super();
		this.callback = callback;
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void onClick(View v) {
		dialogHelper.dismissDialog();
		callback.page.finish();
	}
}
