/*
 * Background job started by DeviceClickListener: it empties the view's dmsItems, builds the child
 * list of the chosen server off the handler's thread, and posts it to dmsHandler as message 0.
 */
package com.lenovo.homecloud.view;

import android.os.Message;

import java.util.ArrayList;

class BookmarkLoadTask implements Runnable {
	final DeviceClickListener outer;

	BookmarkLoadTask(DeviceClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.outer.clearDmsItems();
		ArrayList list = outer.outer.loadBookmarkList();
		Message msg = outer.outer.dmsHandler.obtainMessage(0, list);
		outer.outer.dmsHandler.sendMessage(msg);
	}
}
