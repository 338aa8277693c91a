package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class ShareClickListener implements View.OnClickListener {
	final MusicPlayActivity activity;
	private final ConfirmCancelDialogHelper dialog;
	private final String source;
	private final String target;
	private final String mode;

	ShareClickListener (MusicPlayActivity activity, ConfirmCancelDialogHelper dialog, String source, String target, String mode){
		this.activity = activity;
		this.dialog = dialog;
		this.source = source;
		this.target = target;
		this.mode = mode;
	}
	@Override
	public void onClick(View v) {
		// The confirm dialog is dismissed before the download starts, using the source, target and
		// mode captured when the dialog was built.
		this.dialog.dismissDialog();
		this.activity.downloadMedia(source, target, mode);		
	}
	
}
