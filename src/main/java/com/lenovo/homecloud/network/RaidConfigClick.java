/*
 * Opens the RAID setup page, then closes the new-disk dialog if it is still showing; the new-task
 * flag lets the page start from the service's context.
 */
package com.lenovo.homecloud.network;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.view.RaidConfigSetPage;

class RaidConfigClick implements View.OnClickListener {

	final MessageService service;

	RaidConfigClick(MessageService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(service, RaidConfigSetPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
		if(service.mFindNewDiskDialog!=null&&service.mFindNewDiskDialog.isDialogShowing()){
			service.mFindNewDiskDialog.dismissDialog();
		}
	}

}
