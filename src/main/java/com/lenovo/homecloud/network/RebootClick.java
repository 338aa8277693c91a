/*
 * Handles a tap on the reboot control: closes MessageService's reboot dialog if it is showing,
 * then sends a system reboot request whose reply comes through the service's callback.
 */
package com.lenovo.homecloud.network;

import android.view.View;

class RebootClick implements View.OnClickListener  {

	final MessageService service;

	RebootClick(MessageService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {// 重启设备
		if(service.mBeaconRebootDialog!=null&&service.mBeaconRebootDialog.isDialogShowing()){
			service.mBeaconRebootDialog.dismissDialog();
		}
		service.asyncTasks.put(87,
				ServiceRequestFactory.getInstance().sysReboot("0",
						service.callback));
	}
}
