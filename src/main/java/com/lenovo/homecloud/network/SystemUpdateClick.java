/*
 * Handles a tap on the update control: closes MessageService's system update dialog if it is
 * showing, then starts an upgrade-all request whose reply comes through the service's callback.
 */
package com.lenovo.homecloud.network;

import android.view.View;

class SystemUpdateClick implements View.OnClickListener  {

	final MessageService service;

	SystemUpdateClick(MessageService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		if(service.mSystemUpdateDialog!=null&&service.mSystemUpdateDialog.isDialogShowing()){
			service.mSystemUpdateDialog.dismissDialog();
		}
		service.asyncTasks.put(86,
				ServiceRequestFactory.getInstance().swUpgradeAll(
						service.callback));
	}

}
