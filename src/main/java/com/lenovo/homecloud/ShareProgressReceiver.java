/*
 * Follows the share download's progress broadcasts for the play screen. Flag 6 updates the loading
 * dialog text. Flag 10 closes the dialog, shares the downloaded file and unregisters the
 * activity's progressReceiver. Other flags, and a missing flag read as -1, are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShareProgressReceiver extends BroadcastReceiver {

	final MusicPlayActivity activity;
    ShareProgressReceiver (MusicPlayActivity activity) {
    	this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.lenovo.homecloud.TaskDownLoadProgressReceiver".equals(intent.getAction())){
			switch (intent.getIntExtra("flag", -1)) {
			case 6: // progress changed
				String sProgress = intent.getStringExtra("task_file_progress_flag");
				if(this.activity.loadingDialog != null) {
				// The progress text is cut at its last dot before '%' is added, so 42.5 is shown
				// as 42%.
				this.activity.loadingDialog.setMessage(this.activity.getResources().getString(
						R.string.share_progress_info, 
						new StringBuilder(String.valueOf(sProgress.substring(0, sProgress.lastIndexOf(".")))).append("%").toString()));
				}
				break;
			case 10: // download finished
				if(this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
					this.activity.loadingDialog.dismiss();
				}
				this.activity.shareMedia(" ", intent.getStringExtra("filePath"));
				this.activity.unregisterReceiver(this.activity.progressReceiver);
				break;
			}		
		}
	
	}

}
