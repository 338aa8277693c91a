/*
 * Stand-in for the vendor's app-update service (a vendor server that can't be had): the
 * download-and-install side. CheckUpdateTask never reports an update, so there is never a
 * package to fetch. Only the members the app calls.
 */
package com.lenovo.homecloud.upgrade;

import android.content.Context;

public class UpdateManager {

	public UpdateManager(Context context) {
	}

	public void setDownloadInfo(String apkName, String apkUrl) {
	}

	public void checkUpdate() {
	}
}
