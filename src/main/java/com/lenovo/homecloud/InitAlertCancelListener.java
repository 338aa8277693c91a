/*
 * Counterpart of InitAlertOkListener: both take the activity and a ConfirmCancelDialogHelper, but
 * this one never reads initStep and acts only through the helper.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class InitAlertCancelListener implements View.OnClickListener {

	final FindDeviceActivity activity;

	private final ConfirmCancelDialogHelper dialogHelper;

	InitAlertCancelListener(FindDeviceActivity findDeviceActivity, final ConfirmCancelDialogHelper helper) {
		this.activity = findDeviceActivity;
		this.dialogHelper = helper;
	}

	@Override
	public void onClick(View v) {
		// Cancel only closes the dialog. initStep and the activity stay unchanged.
		this.dialogHelper.dismissDialog();
	}
}
