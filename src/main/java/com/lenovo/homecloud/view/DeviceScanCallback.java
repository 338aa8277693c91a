/*
 * Receives each server list from the scan and reconciles the view's selection with it before
 * handing the list to titleHandler as message 1. A listed server is adopted as the current one
 * only when no session token is set. It must also be the pending server, or the current device id
 * while nothing is pending.
 */
package com.lenovo.homecloud.view;

import android.os.Message;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.browse2.ListUpdateListener;

import java.util.List;
import java.util.Map;

class DeviceScanCallback implements ListUpdateListener {
	final MediaShareView outer;

	DeviceScanCallback(MediaShareView outer) {
		this.outer = outer;
	}

	@Override
	public void onListUpdated(List list) {
		boolean showTitle = true;
		for (int n = 0; n < list.size(); n++) {
			String item = ((Map) list.get(n)).get("Bookmark").toString();
			// Example: with no token, pendingBookmark "B" and list [A, B], A is skipped and B is
			// adopted. Once a token is set, every item is skipped and only checked against
			// currentBookmark.
			if (item == null
					|| SessionState.getSessionToken() != null
					|| (!item.equals(outer.pendingBookmark) && (!item
							.equals(SessionState.getCurrentDeviceId()) || outer.pendingBookmark != null))) {
				// A skipped item equal to currentBookmark, ignoring case, shows the current server
				// is still listed.
				if (outer.currentBookmark != null
						&& showTitle && outer.currentBookmark.equalsIgnoreCase(item)) {
					showTitle = false;
				}
				continue;
			}
			outer.currentBookmark = item;
			outer.pendingBookmark = null;
			SessionState.setSessionToken(outer.currentBookmark);
			showTitle = false;
			outer.title = (String) ((Map) list.get(n)).get("Name");
			outer.titleHandler.sendEmptyMessage(0);
			// After adopting a server the loop stops, so later items are not checked.
			break;
		}
		// showTitle is still true with a current server only when that server is not in the list. The server is
		// then parked in pendingBookmark and the default title restored.
		if (showTitle && outer.currentBookmark != null) {
			outer.pendingBookmark = outer.currentBookmark;
			outer.currentBookmark = null;
			SessionState.setSessionToken(null);
			outer.title = outer.getContext().getString(R.string.media_share_title);
			outer.titleHandler.sendEmptyMessage(0);
		}
		// The full list is sent on every call, whatever happened above.
		Message msg = new Message();
		msg.obj = list;
		msg.what = 1;
		outer.titleHandler.sendMessage(msg);
	}
}
