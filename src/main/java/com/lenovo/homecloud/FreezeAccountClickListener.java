/*
 * Confirms freezing another account. If the account's active value is "1", it makes the loading
 * dialog non-cancelable with a wait message and sends userActiveSet with "0", passing the
 * activity. The confirm dialog is dismissed in every case.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class FreezeAccountClickListener implements
		View.OnClickListener {
	final SettingAcountMangeOtherAcountActivity activity;
    private final ConfirmCancelDialogHelper dialog;

	FreezeAccountClickListener(
			SettingAcountMangeOtherAcountActivity activity,ConfirmCancelDialogHelper dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if ("1".equals(activity.account.getActive())) {
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.setMessage(activity
					.getString(R.string.proccess_wait));
			ServiceRequestFactory.getInstance().userActiveSet(
					activity.account.getUserName(), "0",
					activity);
		}
		dialog.dismissDialog();
	}
}
