package com.lenovo.homecloud;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

class TaskCancelListener implements DialogInterface.OnCancelListener {
	final MusicPlayActivity activity;
	private final String path;
	TaskCancelListener (MusicPlayActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog cancels the captured type-6 (share) download through the shared task
		// service.
		SessionState.taskService.cancelDownload(this.path, 6, false);
		
	}

}
