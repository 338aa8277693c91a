/*
 * Handles a tap on a server in the device popup. The server's bookmark and name become the view's
 * current selection and session token, and the popup closes. Servers not flagged is_twonkey_server
 * get the loading bar (message 1) and a BookmarkLoadTask thread that fetches their children.
 * Flagged servers go straight to showDmsPanel(true).
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.data.SessionState;

import java.util.Map;

class DeviceClickListener implements AdapterView.OnItemClickListener {
	final MediaShareView outer;

	DeviceClickListener(MediaShareView outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		Map map = ((DeviceListAdapter) parent
				.getAdapter()).getDevice(position);
		outer.currentBookmark = map.get("Bookmark").toString();
		outer.title = (String) map.get("Name");
		SessionState.setSessionToken(outer.currentBookmark);
		outer.titleView.setText(outer.title);
		if (outer.popup != null && outer.popup.isShowing()) {
			outer.popup.dismiss();
		}
		// The row map must hold is_twonkey_server; a missing value makes the Boolean unboxing
		// throw NullPointerException.
		if (!(Boolean) map.get("is_twonkey_server")) {
			outer.dmsHandler.sendEmptyMessage(1);
			new Thread(new BookmarkLoadTask(this)).start();
		} else {
			outer.showDmsPanel((Boolean) map
					.get("is_twonkey_server"));
		}

	}
}
