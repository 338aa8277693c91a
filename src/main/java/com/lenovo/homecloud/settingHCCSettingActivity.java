/*
 * Settings menu for the connected device. It shows the hostname passed in the launch intent and
 * opens a sub-screen for each row that is tapped. A rename comes back through onActivityResult
 * with request code 8 and is recorded in nameChanged. Both the back key and the left title button
 * then return the new name as "deviceName" with RESULT_OK. The "more settings" row starts a
 * setup-link query whose result goes to SettingCallback. onDestroy closes the progress dialog and
 * cancels that query if it is still running.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class settingHCCSettingActivity extends BaseActivity{
	private TextView systemInfoView;
	private TextView mediaShareView;
	private TextView retrievesTypeView;
	private TextView nameView;
	private TextView wifiView;
	private RelativeLayout moreSettingsLayout;
	private RelativeLayout nameLayout;
	/**
	 * Set only by a successful rename result, and read when the screen closes to decide whether to
	 * return the name.
	 */
	private boolean nameChanged;
	private String hostname = "";
	/**
	 * Built during field initialization with this activity, so the callback is ready before any
	 * click.
	 */
	private RequestListener listener = new SettingCallback(this);
	private SoapRequestTask queryTask;
	CircleProgressDialog progressDialog;
	/**
	 * Must run after setContentView, because every findViewById lookup here depends on that
	 * layout.
	 */
	private void initViews(){
		Intent intent = getIntent();
		// If the launching intent has no "Hostname" extra, this is null.
		hostname =intent.getStringExtra("Hostname");
		systemInfoView =(TextView)findViewById(R.id.HCC_system_information);
		mediaShareView = (TextView)findViewById(R.id.media_library_share_settings);
		retrievesTypeView=(TextView)findViewById(R.id.retrieves_type);
		nameLayout = (RelativeLayout)findViewById(R.id.hcc_name_layout);
		nameView = (TextView)findViewById(R.id.hcc_name_info);
		nameView.setText(hostname);
		wifiView=(TextView)findViewById(R.id.hcc_wifi);
		moreSettingsLayout = (RelativeLayout)findViewById(R.id.more_settings_layout);
		
		systemInfoView.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		wifiView.setOnClickListener(this);
		mediaShareView.setOnClickListener(this);
		retrievesTypeView.setOnClickListener(this);
		moreSettingsLayout.setOnClickListener(this);
		progressDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			// Code 8 matches the startActivityForResult call made for the rename screen.
			case 8:
				hostname = data.getStringExtra("deviceName");
				nameView.setText(hostname);
				nameChanged = true;
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		if(nameChanged) {
			Intent intent = new Intent();
			// The name is read back from the TextView, so the extra holds a CharSequence and not a
			// String.
			intent.putExtra("deviceName", nameView.getText());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Same result logic as onBackPressed, so both ways out return the renamed device.
		case R.id.left_button:
			if(nameChanged) {
				intent = new Intent();
				intent.putExtra("deviceName", nameView.getText());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.HCC_system_information:
			intent.setClass(this, SettingHCCSystemInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.media_library_share_settings:
			intent.setClass(this, SettingHCCMediaShareFolderAcitivty.class);
			startActivity(intent);
			break;

		// The retrieves-type row opens the same share-folder screen as the media share row.
		case R.id.retrieves_type:
			// The retrieves type is set per share folder: SettingHCCAdvancedRetrivesTypeActivity
			// needs the folder list, the folder's position and its type, which the folder list
			// (view/FolderItemClickListener) hands it.
			intent.setClass(this, SettingHCCMediaShareFolderAcitivty.class);
			startActivity(intent);
			break;

		case R.id.hcc_name_layout:
			intent.setClass(this, SettingHCCModifyDeviceNameAcitivty.class);
			intent.putExtra("HccName", hostname);
			startActivityForResult(intent, 8);
			break;

		case R.id.hcc_wifi:
			intent.setClass(this, SettingWifiActivity.class);
			startActivity(intent);
			break;
		case R.id.more_settings_layout:
			// The dialog is made non-cancelable with a wait message. queryTask is kept so
			// onDestroy can cancel it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.proccess_wait));
			queryTask = ServiceRequestFactory.getInstance().setupLinkGet(listener);
			break;
			default:
				;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_setting);
		setupTitleBar(getString(R.string.hcc_setting),
				R.drawable.back_button_selector, 0);
		nameChanged = false;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy so that the dialog is not left attached to a
		// destroyed window.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Any task that has not finished, whether pending or running, is cancelled with
		// interruption.
		if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
		}
		super.onDestroy();
	}
}
