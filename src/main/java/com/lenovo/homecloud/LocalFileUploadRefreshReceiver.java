/*
 * On a "localfile_list_updata" broadcast, rebuilds the upload screen's file list for its current
 * directory, using the application context, and rebinds the list view; other actions are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalFileUploadRefreshReceiver extends BroadcastReceiver {

	final LocalFileUploadActivity activity;
	
	LocalFileUploadRefreshReceiver(LocalFileUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("localfile_list_updata".equals(intent.getAction())) {
			activity.fileList = activity.buildFileList(
					activity.getApplicationContext(), activity.currentDir, 0, 0);
			activity.setupListView();
		}
		
	}

}
