/*
 * Button handler for the no-disk notice that RaidConfigCallback shows. It dismisses that dialog
 * and then finishes the RAID settings page.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogDismissListener implements View.OnClickListener {
	
	private final NotificationDialogHelper dialogHelper;
	
	final RaidConfigCallback callback;

	DialogDismissListener(RaidConfigCallback callback,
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
