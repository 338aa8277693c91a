/*
 * Lists all accounts from a service request and lets the user open one or add a new one. onResume
 * calls initViews whenever needsRefresh is set, and initViews sends the list request. The JSON
 * array reply becomes AccountData items for the list adapter. Leaving by back or by the title
 * button always returns RESULT_OK with otherAccountFlag "true", so the settings screen reloads.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.content.AccountData;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAccountManagementAccountActivity extends BaseActivity
		implements RequestListener{
	private ListView listView;
	private CircleProgressDialog loadingDialog;
	/**
	 * Holds only the latest list request; onDestroy cancels it only while its status is RUNNING.
	 */
	SoapRequestTask accountTask;
	/**
	 * Rebuilt from scratch on each parsed reply.
	 */
	public List accountList;
	private String otherAccountFlag;
	/**
	 * True at start so the first onResume loads. It is cleared after each load request and set
	 * again by a parsed or unparsable list reply or by a RESULT_OK for 13 or 14.
	 */
	private boolean needsRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_management_other_account);

		setupTitleBar(getString(R.string.management_other_account),
				R.drawable.back_button_selector,
				R.drawable.setting_add_account_selector);
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (accountTask != null
				&& accountTask.getStatus() == AsyncTask.Status.RUNNING) {
			accountTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Runs on every reload, so each call makes a new dialog and item listener as well as a new
	 * list request.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.setting_account_management_other_account_listview);
		otherAccountFlag = this
				.getIntent().getStringExtra("resumeAccountFlag");

		loadingDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
		loadingDialog.setMessage(this.getString(R.string.loading_data));
		loadingDialog.setOnCancelListener(new AccountManagementCancelListener(this));

		accountTask = ServiceRequestFactory.getInstance().userListGet(this);

		listView.setOnItemClickListener(new AccountItemClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Gives the same result as the title back button: "true" tells the settings screen to
		// reload on its resume.
		otherAccountFlag = "true";
		Intent intent = new Intent();
		intent.putExtra("otherAccountFlag", otherAccountFlag);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		if (needsRefresh) {
			initViews();
			needsRefresh = false;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			otherAccountFlag = "true";
			intent.putExtra("otherAccountFlag", otherAccountFlag);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.right_button:
			intent.setClass(SettingAccountManagementAccountActivity.this,
					SettingAccountAddAccountActivity.class);
			// Request 13 returns RESULT_OK after the add screen has created and activated an
			// account.
			this.startActivityForResult(intent, 13);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 13:
			// This only sets the flag; the reload happens in onResume, which runs after this
			// callback.
			case 14:
				needsRefresh = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onMessageSent(int messageId) {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageReply(int messageId, int resultCode, String response) {
		// -1 means the request failed on the network side
		if (resultCode == -1) {
			// A network failure leaves needsRefresh false, so the next resume does not reload.
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();

		} else {
			switch (messageId) {
			case 11:
				// 9999 keeps the current list and also leaves needsRefresh false.
				if (response.equalsIgnoreCase("9999")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONArray list = new JSONArray(response);
						accountList = new ArrayList();
						// Each entry becomes an AccountData holding only the keys it has. An entry
						// that is not an object throws, and the catch below then runs and leaves
						// the old adapter in place.
						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							AccountData account = new AccountData();
							if (jsonObject.has("username")) {
								account.setUserName(jsonObject.getString("username"));
							}
							if (jsonObject.has("active")) {
								account.setActive(jsonObject.getString("active"));
							}
							if (jsonObject.has("group")) {
								account.setGroup(jsonObject.getString("group"));
							}
							if (jsonObject.has("email")) {
								account.setEmail(jsonObject.getString("email"));
							}
							accountList.add(account);
						}
						OtherAccountListAdapter accountAdapter = new OtherAccountListAdapter(
								SettingAccountManagementAccountActivity.this,
								accountList);
						listView.setAdapter(accountAdapter);
						needsRefresh = true;
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse failure is reported with the network error text.
						Toast.makeText(getApplicationContext(),
								getString(R.string.error_network),
								Toast.LENGTH_SHORT).show();
						needsRefresh = true;
					}
				}

				break;
			default:
				break;
			}
		}
		// The dialog is dismissed after every reply, whatever its result.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onMessageFailed(int messageId) {
	}
}
