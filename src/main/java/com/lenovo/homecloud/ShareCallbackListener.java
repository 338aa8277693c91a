/*
 * Drives the wait dialog around the request for a media file's physical path and hands a good
 * reply to the activity for sharing or download. A send shows the dialog. Only reply code 61
 * through onMessageReplyExtended is acted on; plain replies and failures are ignored.
 */
package com.lenovo.homecloud;

import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;

class ShareCallbackListener implements ExtendedMessageListener {

	final MusicPlayActivity activity;

	ShareCallbackListener (MusicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessageSent(int i) {
		// A dialog that is already showing is reused, so several sends open only one.
		if(this.activity.waitDialog == null || !this.activity.waitDialog.isShowing()) { 
			this.activity.waitDialog = CircleProgressDialog
					.showProgressDialog(this.activity, activity.getText(R.string.proccess_wait));
		}		
	}

	@Override
	public void onMessageReply(int i, int j, String s) {
		return;		
	}

	@Override
	public void onMessageReplyExtended(int i, int j,
			String path, String fileSize) {
		switch (i) {
		case 61: // physical path of the media
			// Code 61 succeeds only with status 0, a non-empty path and a non-null fileSize. The
			// dialog is closed before the activity receives them.
			if (j == 0 && !TextUtils.isEmpty(path) && fileSize != null) {
				if(this.activity.waitDialog != null && this.activity.waitDialog.isShowing()) {
					this.activity.waitDialog.dismiss();
				}
				this.activity.shareOrDownload(path, fileSize);
			} else if (j == -1) {
				//网络异常， 提示网络错误
				Toast.makeText(
						this.activity.getApplicationContext(),
						R.string.error_network, Toast.LENGTH_SHORT)
						.show();
				if(this.activity.waitDialog != null && this.activity.waitDialog.isShowing()) {
					this.activity.waitDialog.dismiss();
					}
				} else {
				// Reached for any status other than 0 and -1, or for status 0 with a missing
				// value. An empty or null path or size shows a missing-directory toast. A non-zero
				// status with both values present leaves the dialog open.
				if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileSize)) {
					//判断文件是否获取到,提示目录不存在
					Toast.makeText(
							this.activity.getApplicationContext(),
							R.string.directory_not_exist,
							Toast.LENGTH_SHORT).show();
					if(this.activity.waitDialog != null && this.activity.waitDialog.isShowing()) {
						this.activity.waitDialog.dismiss();
						}
					}
				}
			break;
		}
	}

	@Override
	public void onMessageFailed(int i) {
		return;		
	}

}
