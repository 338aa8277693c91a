/*
 * Handler for MediaShareView's title and device-list updates sent by the scan and network
 * callbacks: message 0 copies title into titleView, and message 1 installs a scanned server list
 * as deviceList and refreshes the popup adapter.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.R;

import java.util.List;

class MediaShareHandler extends Handler {
	final MediaShareView outer;

	MediaShareHandler(MediaShareView outer) {
		this.outer = outer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0 :
				// The title is left unchanged while titleView shows file_manage_title, compared
				// ignoring case.
				if (!(outer.getResources().getString(R.string.file_manage_title))
						.equalsIgnoreCase(outer.titleView.getText().toString())) {
					if (outer.titleView != null) {
						outer.titleView.setText(outer.title);
					}
				}
				break;
			case 1 :// 获取到发现的server列表
				outer.deviceList = (List) msg.obj;
				// The scanned list replaces deviceList, so the network row is added again at its
				// end; the list passed in is modified in place.
				if (outer.extraDevice != null) {
					outer.deviceList.add(outer.extraDevice);
				}
				if (outer.deviceAdapter != null) {
					outer.deviceAdapter.notifyDataSetChanged();
				}
				break;
			default :
				break;
		}
	}
}
