package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class MusicShareClickListener implements View.OnClickListener {
	final MusicPlayActivity activity;
	private final ConfirmCancelDialogHelper dialog;
	private final String fileName;
	private final String filePath;
	private final String fileSize;

	MusicShareClickListener (MusicPlayActivity activity, ConfirmCancelDialogHelper dialog, String fileName, String filePath, String fileSize){
		this.activity = activity;
		this.dialog = dialog;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
	}
	@Override
	public void onClick(View v) {
		// The confirm dialog is dismissed before the download starts, using the file name, path and
		// size captured when the dialog was built.
		this.dialog.dismissDialog();
		this.activity.downloadMedia(fileName, filePath, fileSize);		
	}
	
}
