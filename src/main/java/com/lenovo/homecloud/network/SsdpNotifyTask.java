/*
 * Background job that passes one raw SSDP packet text, its first parameter, to the search's
 * response handler through the listen task; it always returns the empty string.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.asynctask.ManagedAsyncTask;

class SsdpNotifyTask extends ManagedAsyncTask {

	SsdpNotifyTask(SsdpListenTask listenTask) {
		owner = listenTask;
	}

	final SsdpListenTask owner;

	@Override
	protected Object doInBackground(Object... params) {
		return handleNotify((String[]) params);
	}

	protected String handleNotify(String... params) {
		owner.owner.handleSearchResponse(params[0]);
		return "";
	}

}
