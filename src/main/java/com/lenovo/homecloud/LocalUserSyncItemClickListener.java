/*
 * A tap on a readable directory makes it the sync screen's current directory, relists its files
 * with the application context and rebinds the adapter. Taps on plain files or unreadable folders
 * change nothing.
 */
package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.FileListItem;

import java.io.File;

class LocalUserSyncItemClickListener implements AdapterView.OnItemClickListener {

	final LocalUserSyncFileActivity activity;
	
	LocalUserSyncItemClickListener(LocalUserSyncFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes fileItems directly, so that list must be in the adapter's order.
		File file = ((FileListItem) activity.fileItems.get(position)).getFile();
		System.out.println(file.list());
		if (file.isDirectory() && file.canRead()) {
			activity.currentDir = file;
			activity.fileItems = activity.listFiles(
					activity.getApplicationContext(), activity.currentDir, 0, 0);
			activity.bindAdapter();
		}
	}

}
