/*
 * Broadcast receiver that passes each received intent straight to the service's handleIntent, so
 * broadcasts and direct calls share one handling path.
 */
package com.lenovo.homecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver {

	ServiceReceiver(MessageService service) {
		this.service = service;
	}

	final MessageService service;

	@Override
	public void onReceive(Context context, Intent intent) {
		service.handleIntent(intent);
	}

}
