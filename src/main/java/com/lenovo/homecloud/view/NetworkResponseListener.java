/*
 * Handles replies to requests sent with MediaShareView's networkListener. A usable reply to
 * request 75 is JSON naming a device, which becomes the chosen server. That device is added as
 * extraDevice at the top of the popup list, and the default title is re-shown through
 * titleHandler. Sent and failed notifications do nothing.
 */
package com.lenovo.homecloud.view;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkResponseListener implements RequestListener {
	final MediaShareView outer;

	NetworkResponseListener(MediaShareView outer) {
		this.outer = outer;
	}

	@Override
	public void onMessageSent(int requestId) {

	}

	@Override
	public void onMessageReply(int requestId, int status, String result) {
		// Replies with status -1 are ignored. Only request 75 is handled, and replies that are null,
		// "9999" or "9998" are skipped.
		if (status == -1) {
			return;
		}
		switch (requestId) {
			case 75 :
				if (result != null && !"9999".equals(result)
						&& !"9998".equals(result)) {
					try {
						// Reads root.device.UDN; a missing key throws before any field of outer is
						// changed, and the exception is only printed.
						JSONObject jo = new JSONObject(result)
								.getJSONObject("root")
								.getJSONObject("device");
						outer.currentBookmark = jo.getString("UDN");
						outer.title = outer.getContext().getString(
								R.string.media_share_title);
						// The row uses the default title as Name and is marked is_twonkey_server,
						// so tapping it calls showDmsPanel(true) instead of loading children.
						outer.extraDevice = new HashMap();
						outer.extraDevice.put("Name", outer.title);
						outer.extraDevice.put("Bookmark",
								outer.currentBookmark);
						outer.extraDevice.put("is_twonkey_server", true);
						// Creates the list when no scan result has arrived yet; deviceAdapter
						// already exists because initData builds the popup before sending the
						// request.
						if(outer.deviceList == null){
							outer.deviceList = new ArrayList();
						}
						// Inserted at index 0 here; when a new scan list arrives MediaShareHandler
						// adds it at the end instead.
						outer.deviceList.add(0, outer.extraDevice);
						outer.deviceAdapter.notifyDataSetChanged();
						SessionState
								.setSessionToken(outer.currentBookmark);
						outer.titleHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default :
				break;
		}

	}

	@Override
	public void onMessageFailed(int requestId) {
	}

}
