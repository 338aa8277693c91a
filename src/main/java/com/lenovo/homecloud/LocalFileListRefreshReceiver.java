/*
 * On a "localfile_list_updata" broadcast, rebuilds the file list for the activity's current
 * directory and rebinds the list view; broadcasts with any other action are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalFileListRefreshReceiver extends BroadcastReceiver {

	final LocalFileListActivity activity;
	
	LocalFileListRefreshReceiver(LocalFileListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("localfile_list_updata".equals(intent.getAction())) {
			activity.fileList = activity.buildFileList(
					activity, activity.currentDir, 0, 0);
			activity.setupListView();
		}
		
	}

}
