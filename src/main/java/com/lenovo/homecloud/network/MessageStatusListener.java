/*
 * Reacts to request events for the service: it shows a progress dialog when a reboot request is
 * sent and, on replies, chains follow-up requests and raises system-window dialogs. The chain runs
 * from disk count (82) to RAID status (34) to upgrade check (85), and each request is stored in
 * the service's asyncTasks under its code so it can be removed when its reply arrives. Dialogs are
 * gated by the service's pendingIntents list, and the service's dismissListener is attached to
 * each one.
 */
package com.lenovo.homecloud.network;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class MessageStatusListener implements RequestListener {

	MessageStatusListener(MessageService service) {
		this.service = service;
	}

	final MessageService service;

	@Override
	public void onMessageSent(int requestId) {
		switch (requestId) {
			case 87:    //    sysReboot
				service.dialog = CircleProgressDialog.showCircleDialog(
						service, service.getString(R.string.device_rebooting),
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				break;
		}
	}

	@Override
	public void onMessageReply(int requestId, int result, String value) {
		System.out.println(requestId + ":" + value);
		// A result of -1 counts as failure: a failed RAID status or disk count still moves on to
		// the upgrade check, and any progress dialog that is showing is closed.
		if (result == -1) {
			if (requestId == 34 || requestId == 82) {
				service.asyncTasks.put(85,
						ServiceRequestFactory.getInstance().swUpgradeCheck(service.callback));
			}
			if (service.dialog != null && service.dialog.isShowing()) {
				//	结束等待对话框
				service.dialog.dismiss();
			}
		} else {
			switch (requestId) {
				case 81:    //    raidConfigGet
					// Status 0001 shows a toast only when the app is in the foreground. Status
					// 0002 polls again in ten seconds through an alarm, unless rescheduleCount is
					// above 15; in that case the count is reset and no alarm is set.
					if (value.equals("0001")) {
						if (!SocketClient.isAppInBackground(SocketClient.getInstance(service).getContext())) {
							Toast.makeText(service.getApplicationContext(),
									service.getString(R.string.raid_set_finish), Toast.LENGTH_SHORT).show();
						}
					} else if (value.equals("0002")) {
						if (service.rescheduleCount > 15) {
							service.rescheduleCount = 0;
						} else {
							service.scheduleAlarm(service, 10 * 1000L);
						}
					} else if (value.equals("0003")) {
						if (!SocketClient.isAppInBackground(SocketClient.getInstance(service).getContext())) {
							// The empty Intent only marks a queued dialog. A size of exactly 1
							// means the list was empty before this add, so the dialog is shown
							// now; otherwise nothing is shown here.
							service.pendingIntents.add(new Intent());
							if (service.pendingIntents.size() == 1) {
								ConfirmCancelDialogHelper failDialog = new ConfirmCancelDialogHelper(service, R.string.init_alert,
										R.string.raid_operation_is_fail, R.string.shut_down, R.string.cancel);
								failDialog.setSystemWindowType();
								failDialog.getDialog().setOnDismissListener(service.dismissListener);
								failDialog.showWithPositiveListener(new RaidFailClick(this, failDialog));
							}
						}
					}
					break;
				case 34:    //    RAID状态
					// The finished request is dropped from the task map first. Status 0020
					// re-issues a "Proc" status query under the same key and breaks out early,
					// which skips the upgrade check for this reply.
					service.asyncTasks.remove(34);
					if (value.equals("0020")) {
						service.asyncTasks.put(34,
								ServiceRequestFactory.getInstance().raidStatusGet("Proc", service.callback));
						break;
					} else if (value.equals("0030")) {
						service.pendingIntents.add(new Intent());
						if (service.pendingIntents.size() == 1) {
							NotificationDialogHelper waitDialog = new NotificationDialogHelper(service, R.string.init_alert,
									R.string.raid_set_wait, R.string.i_see);
							waitDialog.setSystemWindowType();
							waitDialog.getDialog().setOnDismissListener(service.dismissListener);
							waitDialog.showWithListener(new InitAlertClick(this, waitDialog));
						}
					} else if (value.equals("0031")) {
						// Status 0031 is forwarded as message id 1 through handleIntent and tagged
						// as background when the app is not in front, matching the way
						// SocketClient broadcasts server pushes.
						Intent i2 = new Intent("sendMessage");
						i2.putExtra("msgId", 1);
						SocketClient.inBackground = SocketClient.isAppInBackground(SocketClient.getInstance(service).getContext());
						if (SocketClient.inBackground) {
							i2.putExtra("isBackground", "true");
							System.out.println("isBackground");
						}
						service.handleIntent(i2);
					}
					// Reached for every status except 0020, so the upgrade check follows each RAID
					// status reply that is not re-polled.
					service.asyncTasks.put(85,
							ServiceRequestFactory.getInstance().swUpgradeCheck(service.callback));
					break;
				case 85:        //    检查版本
					service.asyncTasks.remove(85);
					// Replies of 0000 and 9999 produce no message; any other reply value is
					// forwarded as message id 4.
					if (!value.equals("0000") && !value.equals("9999")) {
						Intent i3 = new Intent("sendMessage");
						i3.putExtra("msgId", 4);
						SocketClient.inBackground = SocketClient.isAppInBackground(SocketClient.getInstance(service).getContext());
						if (SocketClient.inBackground) {
							i3.putExtra("isBackground", "true");
							System.out.println("isBackground");
						}
						service.handleIntent(i3);
					}
					break;
				case 87:        //    重启
					service.asyncTasks.remove(87);
					// The reboot reply closes the progress dialog opened in onMessageSent before
					// returning to device discovery.
					if (service.dialog != null && service.dialog.isShowing()) {
						service.dialog.dismiss();
					}
					service.returnToFindDevice();
					break;
				case 82:    //    raidHardDiskCount
					service.asyncTasks.remove(82);
					// A value of 0 shows the no-disk notice and goes straight to the upgrade
					// check. A value of 1 or 2 queries RAID status with the "HDD" argument. Any
					// other count triggers nothing further.
					if (value.equals("0")) {    //    无硬盘
						service.pendingIntents.add(new Intent());
						if (service.pendingIntents.size() == 1) {
							service.mNoDiskDialog = new NotificationDialogHelper(service, R.string.not_find_hard_drive,
									R.string.not_find_hard_drive_detail, R.string.i_see);
							service.mNoDiskDialog.getDialog().setOnDismissListener(service.dismissListener);
							service.mNoDiskDialog.setSystemWindowType();
							service.mNoDiskDialog.showWithListener(new RaidErrorClick(this));
						}
						service.asyncTasks.put(85,
								ServiceRequestFactory.getInstance().swUpgradeCheck(service.callback));
					} else if (value.equals("1") || value.equals("2")) {
						service.asyncTasks.put(34,
								ServiceRequestFactory.getInstance().raidStatusGet("HDD", service.callback));
					}
					break;
				case 86:    //    swUpgradeAll
					service.asyncTasks.remove(86);
					break;
			}
		}
	}

	@Override
	public void onMessageFailed(int requestId) {
	}
}
