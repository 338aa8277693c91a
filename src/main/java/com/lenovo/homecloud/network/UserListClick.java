package com.lenovo.homecloud.network;

import android.view.View;

class UserListClick implements View.OnClickListener  {

	final MessageService service;

	UserListClick(MessageService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		if(service.systemUpdateDialog!=null&&service.systemUpdateDialog.isDialogShowing()){
			service.systemUpdateDialog.dismissDialog();
		}
		service.asyncTasks.put(9,
				ServiceRequestFactory.getInstance().swUpgradeAll(
						service.callback));
	}

}
