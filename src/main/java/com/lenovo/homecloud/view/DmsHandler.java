/*
 * Applies child-list results and loading-bar changes for MediaShareView on the thread the handler
 * was created on.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Collection;

class DmsHandler extends Handler {
	final MediaShareView outer;

	DmsHandler(MediaShareView outer) {
		this.outer = outer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Message 0 carries the list from BookmarkLoadTask. It is copied into dmsItems in
			// place, since DmsListAdapter reads that list, and then the panel is refreshed and
			// shown.
			if (outer.dmsItems != null) {
				outer.dmsItems.clear();
				outer.dmsItems.addAll((Collection) msg.obj);
				outer.refreshDmsList();
				outer.showDmsPanel(false);
			}
			break;
		// Messages 1 and 2 show and hide the loading bar; other codes are ignored.
		case 1:
			outer.setloadingVisible(View.VISIBLE);
			break;
		case 2:
			outer.setloadingVisible(View.GONE);
			break;
		default:
			break;
		}
	}
}
