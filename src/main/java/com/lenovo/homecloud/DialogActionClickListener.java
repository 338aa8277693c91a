/*
 * Closes the notification dialog passed in at construction when the clicked view fires; nothing
 * else is done on the click.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogActionClickListener implements View.OnClickListener {
	
	final MusicPlayActivity activity;
	private final NotificationDialogHelper dialog;
	DialogActionClickListener (MusicPlayActivity activity, NotificationDialogHelper dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismissDialog();
	}

}
