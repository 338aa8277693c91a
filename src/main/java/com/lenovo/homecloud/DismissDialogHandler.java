/*
 * Dismisses the CircleProgressDialog carried in msg.obj; every message is handled this way, so obj
 * must always be that dialog.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.dialog.CircleProgressDialog;

class DismissDialogHandler extends Handler {
	final SettingActivity activity;

	DismissDialogHandler(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		((CircleProgressDialog) msg.obj).dismiss();
	}
}
