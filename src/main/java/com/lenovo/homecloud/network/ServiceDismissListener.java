/*
 * When a dialog it is attached to closes, asks the service to process its next message.
 */
package com.lenovo.homecloud.network;

import android.content.DialogInterface;

class ServiceDismissListener implements DialogInterface.OnDismissListener {

	ServiceDismissListener(MessageService service) {
		this.service = service;
	}

	final MessageService service;
	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("OnDismiss");
		service.processNextMessage();
	}

}
