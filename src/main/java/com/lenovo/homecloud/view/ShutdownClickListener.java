/*
 * Positive button of the RAID failure dialog: it sends sysShutdown with "0", with the reply going
 * to the page's statusListener, then finishes the page without waiting.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.network.ServiceRequestFactory;

class ShutdownClickListener implements View.OnClickListener {
	final RaidConfigCallback callback;

	ShutdownClickListener(RaidConfigCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		ServiceRequestFactory.getInstance().sysShutdown("0", callback.page.statusListener);
		callback.page.finish();
	}
}
