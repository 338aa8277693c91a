/*
 * Button handler used by the status listener's RAID wait notice; it only closes its dialog, and
 * the stored owner is not read here.
 */
package com.lenovo.homecloud.network;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class InitAlertClick implements View.OnClickListener {

	final MessageStatusListener owner;
	private final NotificationDialogHelper dialog;

	InitAlertClick(MessageStatusListener owner, NotificationDialogHelper dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismissDialog();
	}

}
