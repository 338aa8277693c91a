/*
 * Maps a tap on the folder sync button to a task service call based on the sync state: 0 and 5
 * start a session, 2 pauses, and 3 and 4 resume when Wi-Fi is connected or else call pauseAll(2);
 * other states are ignored.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.data.SessionState;

final class SyncClickListener implements View.OnClickListener {
	final TaskPageView page;

	SyncClickListener(TaskPageView page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		switch (SessionState.taskService.getSyncState()) {
		case 0:
			// Clicks stay off and the icon spins until TaskPageView.updateSyncState clears both.
			view.startAnimation(page.rotateAnimation);
			view.setClickable(false);
			SessionState.taskService.startSyncSession();
			break;
		case 2:
			SessionState.taskService.pauseSync();
			break;
		case 5:
			view.startAnimation(page.rotateAnimation);
			view.setClickable(false);
			SessionState.taskService.startSyncSession();
			break;
		case 3:
		case 4:
			if(WifyReceiver.isWifiConnected(page.context)){
				SessionState.taskService.continueSync();
			}else{
                SessionState.taskService.pauseAll(2);
			}
			break;
		}
	}
}
