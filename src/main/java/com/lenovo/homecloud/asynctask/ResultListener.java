package com.lenovo.homecloud.asynctask;

import com.lenovo.homecloud.content.ProfileData;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class ResultListener implements RequestListener {
	final TaskService service;
	private ProfileData profile;

	public ResultListener(TaskService paramTaskService,
			ProfileData paramProfileData) {
		service = paramTaskService;
		profile = paramProfileData;
	}

	public void onMessageFailed(int paramInt) {
	}

	public void onMessageReply(int paramInt1, int error, String data) {
		// Every reply counts, including a null one, so syncDirStart is sent once when the count
		// equals existingRecords.size().
		service.statusReplyCount++;
		if (data == null) {
			// A null reply ends the sync with status 0 and error 2.
			service.notifySyncStatus(0, 2);
		} else if (!"0000".equals(data)) {
			if ("0001".equals(data)) {
				// A "0001" reply is stored as the lock status.
				profile.setLockStatus(data);
			} else if ("9999".equals(data)) {
			}
		}
		if (service.statusReplyCount == service.existingRecords.size()) {
			service.currentRequest = ServiceRequestFactory.getInstance()
					.syncDirStart(service.deviceId, service);
		}
	}

	public void onMessageSent(int paramInt) {
	}
}
