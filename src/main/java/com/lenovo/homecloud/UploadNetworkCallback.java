/*
 * A request listener for the upload screen whose three callbacks have empty bodies, so sent, reply
 * and failure events change nothing.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.network.RequestListener;

class UploadNetworkCallback implements RequestListener {

	final LocalFileUploadActivity activity;
	
	UploadNetworkCallback(LocalFileUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessageSent(int serial) {
	}

	@Override
	public void onMessageReply(int serial, int errorCode, String response) {
	}
	
	@Override
	public void onMessageFailed(int serial) {
	}

}
