package com.lenovo.homecloud.asynctask;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.content.ProfileData;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.Iterator;

/**
 * The counters are only ever incremented, so one listener serves one pass; each step fires when
 * its counter equals the list size.
 */
class SyncListener implements RequestListener {
	final TaskService service;
	private int deleteReplyCount;
	private int dirAddReplyCount;
	private int dirTouchReplyCount;

	SyncListener(TaskService paramTaskService) {
		service = paramTaskService;
		deleteReplyCount = 0;
		dirTouchReplyCount = 0;
		dirAddReplyCount = 0;
	}

	public void onMessageFailed(int paramInt) {
	}

	public void onMessageReply(int paramInt1, int paramInt2, String paramString) {
		switch (paramInt1) {
		// The == check fires exactly once, and never fires when remoteAddList is empty.
		case 0x37:
			dirTouchReplyCount++;
			if ((service.remoteAddList != null)
					&& (dirTouchReplyCount == service.remoteAddList.size())) {
				service.processSyncQueue(4);
			}
			break;
		// Replies 0x14 and 0x19 share one counter, which is compared against remoteDeleteList.size().
		case 0x14:
		case 0x19: {
			deleteReplyCount++;
			"0000".equals(paramString);
		}
			if ((service.remoteDeleteList != null)
					&& (deleteReplyCount == service.remoteDeleteList.size()))
				service.createRemoteFolders();
			break;
		case 0x18: {
			dirAddReplyCount++;
			"0000".equals(paramString);
		}
			// When every add is answered, dirTouch is sent for each profile; currentRequest keeps
			// only the last request.
			if ((service.remoteAddList != null)
					&& (dirAddReplyCount == service.remoteAddList.size())) {
				Iterator localIterator = service.remoteAddList.iterator();
				while (localIterator.hasNext()) {
					ProfileData localProfileData = (ProfileData) localIterator
							.next();

					// The date comes from getModifiedTime parsed as milliseconds, or the current time
					// when it is null; text that is not a number throws NumberFormatException.
					service.currentRequest = ServiceRequestFactory
							.getInstance().dirTouch(
									((BeaconApplication) service
											.getApplication()).getHccSyncFolder()
											+ File.separator
											+ localProfileData.getFilePath(),
									FileTools
											.formatGmtDate(localProfileData
													.getModifiedTime() == null ? System
													.currentTimeMillis()
													: Long.parseLong(localProfileData
															.getModifiedTime())),
									this);
				}
			}
			break;
		default:
			break;
		}
	}

	public void onMessageSent(int paramInt) {
	}
}
