/*
 * On any message, hands each pending transfer record to the task service as an upload, dismisses
 * the loading dialog if it is showing and finishes the upload screen; the message contents are not
 * read.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.content.TransferRecord;

import java.util.List;

class UploadFinishHandler extends Handler {

	final LocalFileUploadActivity activity;
	
	UploadFinishHandler(LocalFileUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		for (TransferRecord item : (List<TransferRecord>) activity.pendingItems) {
			SessionState.taskService.addUpload(item);
		}
		if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		activity.finish();
	}

}
