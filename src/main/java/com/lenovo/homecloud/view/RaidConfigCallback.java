/*
 * Handles the request callbacks for the RAID settings page, keyed by numeric message id.
 * onMessageSent shows a wait dialog stored in page.waitDialog. onMessageReply dismisses that
 * dialog, fills selectedLayoutId, raidMode, diskCount and previousMode on the page, or sends the
 * next request with page.statusListener. A disk count of "2" leads to raidStatusGet, and a 0000
 * reply to 35 or 84 leads to raidConfigGet. Error bodies map to a toast string that is shown at
 * the end of onMessageReply, often together with finishing the page.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

class RaidConfigCallback implements RequestListener {

	final RaidConfigSetPage page;

	RaidConfigCallback(RaidConfigSetPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onMessageSent(int msgId) {
		// Callbacks that arrive after the page started finishing are dropped, so no dialog is
		// shown on a closing activity.
		if (page.isFinishing()) {
			return;
		}
		switch (msgId) {
		case 83:
			// Only id 83 checks for an open dialog; the other ids create a new one and overwrite
			// page.waitDialog.
			if (page.waitDialog != null && page.waitDialog.isShowing()) {
				break;
			}
			page.waitDialog = CircleProgressDialog
					.showProgressDialog(
							page,
							page.getString(R.string.get_disk_used_status));
			break;
		case 35:
			page.waitDialog = CircleProgressDialog
					.showProgressDialog(
							page,
							page.getString(R.string.hard_drive_setting));
			break;
		case 84:
			page.waitDialog = CircleProgressDialog
					.showProgressDialog(
							page,
							page.getString(R.string.hard_drive_setting));
			break;
		case 82:
			page.waitDialog = CircleProgressDialog
					.showProgressDialog(page, page.getString(R.string.loading_data));
			break;
		}

	}
	@Override
	public void onMessageReply(int msgId, int errorCode, String body) {
		if (page.isFinishing()) {
			return;
		}
		System.out.println(msgId + ":" + body);
		// -1 marks a network failure: the dialog closes and the page stays open.
		if (errorCode == -1) {
			Toast.makeText(page.getApplicationContext(),
					page.getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();
			if (page.waitDialog != null && page.waitDialog.isShowing()) {
				page.waitDialog.dismiss();
			}
			return;
		}
		// -1 means no toast. The branches below store a string id here, and the block at the end
		// shows it.
		int toastRes = -1;
		switch (msgId) {
			case 34:
				// "0009" selects the same layout as "0000". A body not listed here leaves
				// selectedLayoutId as it was, but it is still copied to pendingLayoutId below.
				if (body.equals("0000")) {
					page.selectedLayoutId = R.id.raid0_set_layout;
					page.raidMode = "0";
				} else if (body.equals("0001")) {
					page.selectedLayoutId = R.id.raid1_set_layout;
					page.raidMode = "1";
				} else if (body.equals("0002")) {
					page.selectedLayoutId = R.id.jbod_set_layout;
					page.raidMode = "J";
				} else if (body.equals("0009")) {
					page.selectedLayoutId = R.id.raid0_set_layout;
					page.raidMode = "0";
				} else if (body.equals("9997")) {
					toastRes = R.string.unknown_input_item;
				} else if (body.equals("9999")) {
					toastRes = R.string.odm_error_access_deny;
				}
				page.pendingLayoutId = page.selectedLayoutId;
				page.updateSelection(page.selectedLayoutId);
				// The wait dialog is closed here only for the raid0 layout; for any other layout
				// it stays open at this point.
				if (page.waitDialog != null && page.waitDialog.isShowing()
						&& page.selectedLayoutId == R.id.raid0_set_layout) {
					page.waitDialog.dismiss();
				}
				break;
			case 82:
				// With a disk count of 0, a dialog whose button finishes the page is shown.
				// Exceptions from showing it are printed and ignored.
				if (body.equals("0")){
					if (page.waitDialog != null && page.waitDialog.isShowing()) {
						page.waitDialog.dismiss();
					}
					NotificationDialogHelper notificationDialogHelper = new NotificationDialogHelper(page, R.string.not_find_hard_drive,R.string.not_find_hard_drive_detail, R.string.i_see);
					try{
						if (page.isFinishing() == false) {
							notificationDialogHelper.showWithListener(new DialogDismissListener(this, notificationDialogHelper));
                        }
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}else if(body.equals("1")){
					// diskCount records the disk count reply ("1" or "2") for the page.
					page.diskCount = 1;
					if (page.waitDialog != null && page.waitDialog.isShowing()) {
						page.waitDialog.dismiss();
					}
					//只有一块硬盘的时候不能使用raid0和raid1
					RelativeLayout raid0Layout = (RelativeLayout) page.findViewById(R.id.raid0_set_layout);
					raid0Layout.setEnabled(false);
					RelativeLayout raid1Layout = (RelativeLayout) page.findViewById(R.id.raid1_set_layout);
					raid1Layout.setEnabled(false);
					ImageView jbodCheckBox = (ImageView) page.findViewById(R.id.jbod_set_checkbox);
					jbodCheckBox.setSelected(true);
					// raidMode "J" matches the preselected JBOD box, so a later raidConfigSet from
					// ConfirmDialogClickListener sends "J".
					page.raidMode = "J";
					return;
				}else if(body.equals("2")){
					page.diskCount = 2;
					// The wait dialog stays open while the follow-up status request runs.
					ServiceRequestFactory.getInstance().raidStatusGet("Level",page.statusListener);
					return;
				}else if (body.equals("9999")) {
					if(page.waitDialog != null && page.waitDialog.isShowing()){
						page.waitDialog.dismiss();
					}
					toastRes = R.string.odm_error_access_deny;
				} else {
					if (page.waitDialog != null && page.waitDialog.isShowing()) {
						page.waitDialog.dismiss();
					}
				}
				break;
			case 83:
				try {
					// Example body: {"code":"0000","tray1":"1","tray2":"1"} with raid1_set_layout
					// selected moves the selection to raid1_rebuild_layout and disables the
					// recovery option.
					JSONObject statusJson = new JSONObject(body);
					String code = statusJson.getString("code");
					if (code.equals("0000")) {
						String tray1 = statusJson.getString("tray1");
						String tray2 = statusJson.getString("tray2");
						ImageView raid1ImageView = (ImageView) page
								.findViewById(R.id.raid1_rebuild_checkbox);
						ImageView raid1ImageView2 = (ImageView) page
								.findViewById(R.id.raid1_recovery_checkbox);
						ImageView jbodImageView = (ImageView) page
								.findViewById(R.id.jbod_rebuild_checkbox);
						ImageView jbodImageView2 = (ImageView) page
								.findViewById(R.id.jbod_apply_checkbox);
						if (tray1.equals("1") //有无盘	
								&& tray2.equals("1")) {
							// Only the raid1_set and jbod_set layouts move to a sub-option; any
							// other selection is left unchanged.
							if (page.selectedLayoutId == R.id.raid1_set_layout) {
								page.recoveryLayout.setEnabled(false);
								raid1ImageView2.setSelected(false);
								raid1ImageView.setSelected(true);
								page.selectedLayoutId = R.id.raid1_rebuild_layout;
								page.rebuildLayout.setVisibility(View.VISIBLE);
								page.recoveryLayout.setVisibility(View.VISIBLE);
							} else {
								if (page.selectedLayoutId == R.id.jbod_set_layout) {
									page.applyLayout.setEnabled(false);
									jbodImageView2.setSelected(false);
									jbodImageView.setSelected(true);
									page.selectedLayoutId = R.id.jbod_rebuild_layout;
									page.applyLayout.setVisibility(View.VISIBLE);
									page.jbodRebuildLayout
											.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// previousMode is "1" when tray1 is "0" and "2" otherwise.
							// ConfirmDialogClickListener passes it to raidConfigApply.
							if (tray1.equals("0")) {
								page.previousMode = "1";
							} else {
								page.previousMode = "2";
							}
							if (page.selectedLayoutId == R.id.raid1_set_layout) {
								raid1ImageView2.setSelected(true);
								raid1ImageView.setSelected(false);
								page.selectedLayoutId = R.id.raid1_recovery_layout;
								page.rebuildLayout.setVisibility(View.VISIBLE);
								page.recoveryLayout.setVisibility(View.VISIBLE);
							} else {
								if (page.selectedLayoutId == R.id.jbod_set_layout) {
									jbodImageView2.setSelected(true);
									jbodImageView.setSelected(false);
									page.selectedLayoutId = R.id.jbod_apply_layout;
									page.applyLayout.setVisibility(View.VISIBLE);
									page.jbodRebuildLayout
											.setVisibility(View.VISIBLE);
								}
							}
						}
					} else if (code.equals("9997")) {
						// no message for this code
					} else if (code.equals("9999")) {
						toastRes = R.string.odm_error_access_deny;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A malformed body or a missing key is printed and ignored, and the dialog is
				// dismissed either way.
				if (page.waitDialog != null && page.waitDialog.isShowing()) {
					page.waitDialog.dismiss();
				}
				break;
			case 35:
				// Success re-reads the configuration and keeps the wait dialog up; any other body
				// closes the dialog.
				if (body.equals("0000")) {
					ServiceRequestFactory.getInstance().raidConfigGet(page.statusListener);
				} else {
					if (body.equals("9997")) {
						toastRes = R.string.pre_configure_fail;
					} else if (body.equals("9999")) {
						toastRes = R.string.odm_error_access_deny;
					}

					if (page.waitDialog != null && page.waitDialog.isShowing()) {
						page.waitDialog.dismiss();
					}
				}
				break;
			case 84:
				// Same flow as 35, except that 9998 also maps to a toast.
				if (body.equals("0000")) {
					ServiceRequestFactory.getInstance().raidConfigGet(page.statusListener);
				} else {
					if (body.equals("9997")) {
						toastRes = R.string.pre_configure_fail;
					} else if (body.equals("9998")) {
						toastRes = R.string.unknown_status;
					} else if (body.equals("9999")) {
						toastRes = R.string.odm_error_access_deny;
					}

					if (page.waitDialog != null && page.waitDialog.isShowing()) {
						page.waitDialog.dismiss();
					}
				}
				break;
			case 81:
				if (page.waitDialog != null && page.waitDialog.isShowing()) {
					page.waitDialog.dismiss();
				}
				// A 0001 reply shows a toast, then reaches the finish below.
				if (body.equals("0001")) {
					Toast.makeText(page,
							page.getString(R.string.raid_set_finish),
							Toast.LENGTH_SHORT).show();
				}
				if (body.equals("0002")) {
					NotificationDialogHelper dialogHelper = new NotificationDialogHelper(page,R.string.init_alert, R.string.raid_set_wait, R.string.i_see);
					// Shown with a system window type. The page stays open until
					// DialogFinishListener finishes it, and a sendMessage broadcast with msgId 101
					// goes out.
					dialogHelper.setSystemWindowType();
					dialogHelper.showWithListener(new DialogFinishListener(this,dialogHelper));
					Intent intent = new Intent("sendMessage");
					intent.putExtra("msgId", 101);
					page.sendBroadcast(intent);
					return;
				} else if (body.equals("0003")) {
					ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(
							page, R.string.init_alert,
							R.string.raid_operation_is_fail, R.string.shut_down,
							R.string.cancel);
					// The page stays open here; the shutdown button sends the shutdown and then
					// finishes the page.
					dialogHelper.showWithPositiveListener(new ShutdownClickListener(this));
					return;
				} else {
					if (body.equals("9999")) {
						toastRes = R.string.odm_error_access_deny;
					}
				}
				
				// Any other body, including 0001, finishes the page.
				page.finish();
				break;
		}
		if (toastRes != -1) {
			// For ids 35 and 84, only 9999 finishes the page, so 9997 on 35 shows a toast and the
			// page stays open. For other ids any toast also finishes the page, for example 34 with
			// 9997.
			if (body.equals("9999") || msgId != 35 && msgId != 84) {
				page.finish();
			}
			Toast.makeText(page.getApplicationContext(),
					page.getString(toastRes), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMessageFailed(int msgId) {
	}

}
