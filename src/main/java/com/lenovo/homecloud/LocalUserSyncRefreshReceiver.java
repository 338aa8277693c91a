/*
 * On a "localfile_list_updata" broadcast, relists the sync screen's current directory and rebinds
 * its adapter so the shown files are current; other actions are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalUserSyncRefreshReceiver extends BroadcastReceiver {
	
	final LocalUserSyncFileActivity activity;
	
	LocalUserSyncRefreshReceiver(LocalUserSyncFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("localfile_list_updata".equals(intent.getAction())) {
			activity.fileItems = activity.listFiles(
					activity.getApplicationContext(), activity.currentDir, 0, 0);
			activity.bindAdapter();
		}		
	}

}
