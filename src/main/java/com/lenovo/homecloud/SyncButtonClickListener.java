/*
 * Plays the activity's animation on the tapped button and then refreshes the sync file list.
 */
package com.lenovo.homecloud;

import android.view.View;

class SyncButtonClickListener implements View.OnClickListener {

	final LocalUserSyncFileActivity activity;
	
	SyncButtonClickListener(LocalUserSyncFileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		view.startAnimation(activity.animation);
		activity.refreshList();
	}

}
