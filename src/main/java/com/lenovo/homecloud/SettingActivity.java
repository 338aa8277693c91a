/*
 * Builds the settings screen. It binds the rows, shows the installed version, restores the
 * Wi-Fi-only toggle from the settings content provider, and sends a user property request as soon
 * as the views exist. Replies arrive through the RequestListener callbacks, which show or dismiss
 * one shared loading dialog, fill in the host name, and show or hide the device settings row
 * according to the user's group. Each request handle is kept in pendingRequests so onDestroy can
 * cancel whatever is still running. Row taps open sub-screens, and the device settings screen is
 * started for a result so that its new name can be shown on return.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.upgrade.CheckUpdateTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * settingActivity
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RequestListener {
	ScrollView scrollView;
	private RelativeLayout accountLayout;
	private TextView accountNameInfo;
	private RelativeLayout hccSettingLayout;
	private TextView hccNameInfo;
	private TextView defaultBroadcast;
	private TextView albumBackup;
	private TextView syncFolder;
	private ToggleButton wifiOnlyToggle;
	private RelativeLayout checkUpdatesLayout;
	private TextView versionInfo;
	private TextView aboutView;
	private Button exitButton;
	private RelativeLayout guideHelpLayout;

	/**
	 * Raw value of the Wi-Fi-only column last read by loadTransmissionSetting. It stays null when
	 * no row matches, which reads as unchecked.
	 */
	String transmissionSetting;
	private CircleProgressDialog loadingDialog;
	/**
	 * Filled from the reply with id 1 when that reply has an id key, and passed to the device
	 * settings screen. It stays empty until then.
	 */
	String lenovoId = "";
	/**
	 * Null until a reply with id 1 carries a Hostname key. It is both shown in hccNameInfo and
	 * passed to the device settings screen.
	 */
	String hostname;
	Handler resultHandler = new DismissDialogHandler(this);
	/**
	 * Handles of requests sent from this screen. Each reply with id 1 or 9 drops the last entry,
	 * and onDestroy cancels whatever is left.
	 */
	List pendingRequests;

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.setting_scrollView);

		accountLayout = (RelativeLayout) findViewById(R.id.account_settings_layout);
		accountNameInfo = (TextView) findViewById(R.id.account_name_info);
		accountNameInfo.setText(SessionState.getUserName());

		hccSettingLayout = (RelativeLayout) findViewById(R.id.hcc_setting_layout);
		hccNameInfo = (TextView) findViewById(R.id.hcc_setting_name_info);
		defaultBroadcast = (TextView) findViewById(R.id.default_broadcast);
		albumBackup = (TextView) findViewById(R.id.album_backup);
		syncFolder = (TextView) findViewById(R.id.sync_folder);
		syncFolder.setOnClickListener(this);
		wifiOnlyToggle = (ToggleButton) findViewById(R.id.only_transmission_in_WiFi_togglebutton);

		checkUpdatesLayout = (RelativeLayout) findViewById(R.id.check_for_updates_layout);
		versionInfo = (TextView) findViewById(R.id.version_info);
		String version = getAppVersion();
		versionInfo.setText(getString(R.string.setting_hcc_version_number, version));
		aboutView = (TextView) findViewById(R.id.setting_about);
		exitButton = (Button) findViewById(R.id.setting_exit);
		guideHelpLayout = (RelativeLayout) findViewById(R.id.guide_setting_help);
		guideHelpLayout.setOnClickListener(this);

		accountLayout.setOnClickListener(this);
		hccSettingLayout.setOnClickListener(this);
		defaultBroadcast.setOnClickListener(this);
		albumBackup.setOnClickListener(this);
		checkUpdatesLayout.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// The dialog is created only here. onMessageSent shows it and the reply handlers dismiss
		// it, so every request shares this one dialog.
		loadingDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
		loadingDialog.setMessage(getString(R.string.loading_data));
		loadingDialog.setOnCancelListener(new ConnectTasksCancelListener(SettingActivity.this));

		pendingRequests = new ArrayList();
		// The request goes out at once. Its handle is kept for cancellation, and its answer comes
		// back through onMessageReply.
		pendingRequests.add(ServiceRequestFactory.getInstance().userPropertyGet(SessionState.getUserName(), this));
		loadTransmissionSetting();
		// The listener is attached only after loadTransmissionSetting has set the toggle, so
		// restoring the stored state does not fire onCheckedChanged and write the same value
		// straight back.
		wifiOnlyToggle.setOnCheckedChangeListener(this);
	}

	/**
	 * 获取应用版本信息
	 */
	private String getAppVersion() {
		// Stays empty when the package lookup fails, so the version line then shows an empty
		// version.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getApplication().getPackageName(), 0);

			// ---get the application name---
			String appName = pi.applicationInfo.loadLabel(this.getPackageManager()).toString();

			// ---get the version name---
			versionName = pi.versionName;
			System.out.println("appName:" + appName);
			System.out.println("versionName:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 读取本地存储的“仅在WiFi下传输”开关的状态
	 */
	public void loadTransmissionSetting() {
		Cursor cursor = getContentResolver().query(
				SettingColumns.CONTENT_URI,
				null,
				"username=? and deviceUuid=?",
				new String[] { SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2() },
				null);
		// With several matching rows the loop keeps the last row's value. With none,
		// transmissionSetting keeps whatever it held before.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				transmissionSetting = cursor.getString(cursor.getColumnIndex("transmissionDataInWiFi"));

			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// "0" means Wi-Fi only, so only that value checks the toggle. Null, "1" or any other value
		// leaves it unchecked.
		if ("0".equals(transmissionSetting))
			wifiOnlyToggle.setChecked(true);
		else
			wifiOnlyToggle.setChecked(false);

	}

	@Override
	public void onMessageSent(int messageId) {
		// Shows the dialog only when it is not already up and the activity is not finishing, so
		// requests that overlap share one dialog.
		if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
			// For message id 46 the text switches to a wait message before the dialog appears. The
			// new text stays for later shows.
			if (messageId == 46) {
				loadingDialog.setMessage(getString(R.string.proccess_wait));
			}
			loadingDialog.show();
		}

	}

	@Override
	public void onMessageReply(int messageId, int status, String result) {
		// A status of -1 is reported as a network error for every id except 46. A reply for 46
		// falls through to the switch and logs out even when it failed.
		if (status == -1 && messageId != 46) {
			/** 网络异常，所有任务返回，关闭dialog */
			Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				scrollView.setVisibility(View.VISIBLE);
			}
		} else {
			switch (messageId) {
			case 1:
				// Removes the newest handle, whichever request it belonged to, so the list shrinks
				// by one for each reply handled here.
				if (pendingRequests != null && pendingRequests.size() > 0) {
					pendingRequests.remove(pendingRequests.size() - 1);
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					scrollView.setVisibility(View.VISIBLE);
				}
				// "9998" and "9999" are error codes with their own messages. Any other result is
				// parsed as JSON, and a parse failure is only printed.
				if ("9998".equals(result)) {// 返回数据格式不正确
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_action_format_not_correct),
							Toast.LENGTH_SHORT).show();

				} else if ("9999".equals(result)) {// 无权操作
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject resultObj = new JSONObject(result);
						if (resultObj.has("Lenovo_id")) {
							lenovoId = resultObj.getString("Lenovo_id");
						}
						if (resultObj.has("Hostname")) {
							hostname = resultObj.getString("Hostname");
						}
						System.out.println(lenovoId);
						// When the reply has no Hostname key, hostname keeps its earlier value,
						// which is null the first time.
						hccNameInfo.setText(hostname);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// 实现引导页浮出
				if (SharedPrefsHelper.getBooleanValue("guide_setting")) {
					guideHelpLayout.setVisibility(View.VISIBLE);
					SharedPrefsHelper.setBooleanValue("guide_setting", false);
					SharedPrefsHelper.commitPreferences();
				}
				break;
			case 46:
				// Logs out and closes the screen without touching the dialog. onDestroy dismisses
				// it if it is still showing.
				logout();
				finish();
				break;
			case 9:
				if (pendingRequests != null && pendingRequests.size() > 0) {
					pendingRequests.remove(pendingRequests.size() - 1);
				}

				// Each of the three error codes shows its own message and closes the dialog. Any
				// other result is parsed for the user's group.
				if (result.equalsIgnoreCase("9997")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_property_format_not_correct), Toast.LENGTH_SHORT).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						scrollView.setVisibility(View.VISIBLE);
					}

				} else if (result.equalsIgnoreCase("9998")) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						scrollView.setVisibility(View.VISIBLE);
					}
				} else if (result.equalsIgnoreCase("9999")) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					try {
						JSONObject object = new JSONObject(result);
						// If the reply has no group key, nothing changes, and the dialog and row
						// stay as they were.
						if (object.has("group")) {
							String userGroup = object.getString("group");
							// The group is stored in SessionState first and then read back from
							// there for the admin check.
							SessionState.setUserGroup(userGroup);
							// For admins the dialog stays open while a Hostname property request
							// is queued. For any other group the device row is hidden and the
							// dialog is closed here.
							if (SessionState.getUserGroup().equals("admin")) {
								hccSettingLayout.setVisibility(View.VISIBLE);
								JSONArray uArray = new JSONArray();
								uArray.put("Hostname");
								pendingRequests.add(ServiceRequestFactory.getInstance().propertyGet(
										uArray.toString(), this));
							} else {
								accountLayout.setBackgroundResource(R.drawable.list_light_single_selector);
								hccSettingLayout.setVisibility(View.GONE);
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								scrollView.setVisibility(View.VISIBLE);
								// 实现引导页浮出
								if (SharedPrefsHelper.getBooleanValue("guide_setting")) {
									guideHelpLayout.setVisibility(View.VISIBLE);
									SharedPrefsHelper.setBooleanValue("guide_setting", false);
									SharedPrefsHelper.commitPreferences();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			default:
				break;
			}
		}

	}

	public void confirmQuit() {
		final ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(this, R.string.quit,
				R.string.quit_confirm);
		// Nothing is logged out until the positive button is pressed. That button's listener
		// receives both this activity and the dialog helper.
		dialogHelper.showWithPositiveListener(new LogoutClickListener(this, dialogHelper));

	}

	@Override
	public void onMessageFailed(int messageId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 16 is the one used to open settingHCCSettingActivity,
		// which returns the new device name.
		if (resultCode == RESULT_OK) {
			String str;
			switch (requestCode) {
			case 16:// 返回显示hcc设备名称
				str = data.getStringExtra("deviceName");
				hccNameInfo.setText(str);
				break;
			}
		}

	}

	// 用于监听返回事件的实现函数
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.only_transmission_in_WiFi_togglebutton:
			ContentValues values;
			values = new ContentValues();
			ContentResolver contentResolver;
			contentResolver = getContentResolver();

			// Checked stores "0" (Wi-Fi only) and unchecked stores "1".
			// SessionState.transmissionInWifiFlag mirrors the same value for the current session.
			if (wifiOnlyToggle.isChecked()) {

				values.put("transmissionDataInWiFi", "0");
				SessionState.transmissionInWifiFlag = "0";
			} else {
				values.put("transmissionDataInWiFi", "1");
				SessionState.transmissionInWifiFlag = "1";
			}
			// Uses the same user and device selection as the query in loadTransmissionSetting.
			// Only rows that already exist for them are changed.
			contentResolver.update(
					SettingColumns.CONTENT_URI,
					values,
					"username=? and deviceUuid=?",
					new String[] { SessionState.getUserName(),
							((BeaconApplication) getApplication()).getDeviceId_2() });
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			this.finish();
			break;
		case R.id.hcc_setting_layout:
			intent.setClass(SettingActivity.this, settingHCCSettingActivity.class);
			// Both values are passed as they stand, so hostname is null and lenovoId is empty if
			// the replies have not arrived yet.
			intent.putExtra("Hostname", hostname);
			intent.putExtra("lenovo_id", lenovoId);
			startActivityForResult(intent, 16);
			break;
		case R.id.account_settings_layout:
			intent.setClass(SettingActivity.this, SettingAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.default_broadcast:
			intent.setClass(SettingActivity.this, SettingHCCDefaultBroadcastActivity.class);
			startActivity(intent);
			break;
		case R.id.album_backup:
			intent.setClass(SettingActivity.this, SettingHCCAlbumBackupActivity.class);
			startActivity(intent);
			break;
		case R.id.sync_folder:
			intent.setClass(SettingActivity.this, SettingHCCSyscFolderActivity.class);
			startActivity(intent);
			break;
		case R.id.check_for_updates_layout:
			new CheckUpdateTask(SettingActivity.this, true).execute();
			break;
		case R.id.setting_about:
			intent.setClass(SettingActivity.this, SettingHCCAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_exit:
			confirmQuit();
			break;

		case R.id.guide_setting_help:
			guideHelpLayout.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list);
		setupTitleBar(getString(R.string.setting), R.drawable.back_button_selector, 0);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (pendingRequests != null && pendingRequests.size() > 0) {
			// Every handle still in the list is cancelled, then the list is emptied.
			for (SoapRequestTask request : (List<SoapRequestTask>) pendingRequests) {
				request.cancel(true);
			}
			pendingRequests.clear();
		}
		super.onDestroy();
	}
}
