/*
 * Shows the signed-in account's settings and fills them from a chain of two service requests whose
 * replies arrive at onMessageReply. initViews binds the rows, sets the user name, builds a
 * cancelable loading dialog and queues the first request in pendingTasks. A reply parsed as a JSON
 * object fills the email and permission rows and, unless the group is "user", queues a second
 * request whose JSON array reply gives the other-account count. Row taps open the email, password
 * and account-management screens, and the management screen's returned flag makes onResume rebuild
 * everything.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.content.AccountData;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountActivity extends BaseActivity implements
		RequestListener {
	private TextView accountNameInfo;
	private RelativeLayout emailLayout, permissionLayout, otherAccountLayout;
	private TextView modifyPasswordText;
	private TextView emailInfo, permissionInfo, otherAccountCount;
	/**
	 * Requests still in flight. onDestroy cancels each one, and each reply for 9 or 11 drops the
	 * last entry, whichever task replied.
	 */
	List pendingTasks;
	/**
	 * Last non-empty group seen in a reply. An empty or missing group keeps the earlier value, and
	 * while it is null a reply takes the non-"user" branch.
	 */
	private String currentGroup;
	private String selectedEmail;
	/**
	 * Set to "true" by the result of request 15, after which onResume reloads the views and resets
	 * it to "false". It is also sent to the management screen as its resumeAccountFlag extra.
	 */
	public String otherAccountFlag = "false";
	private CircleProgressDialog loadingDialog;
	LinearLayout settingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_settings);
		setupTitleBar(getString(R.string.account_settings),
				R.drawable.back_button_selector, 0);

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cancel is called with true, so running tasks may be interrupted as well as pending ones.
		if (pendingTasks != null && pendingTasks.size() > 0) {
			Iterator itr = pendingTasks.iterator();
			while (itr.hasNext()) {
				SoapRequestTask task = (SoapRequestTask) itr.next();
				task.cancel(true);
			}
			pendingTasks.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before onResume, so a flag set there for request 15 triggers the
		// reload on that same return.
		if (otherAccountFlag.equals("true")) {
			initViews();
			otherAccountFlag = "false";
		}
		super.onResume();
	}

	/**
	 * Called from onCreate and again on each reload. Every call rebinds the listeners, makes a new
	 * loading dialog, replaces pendingTasks with a fresh list and sends a new property request for
	 * the session's user name.
	 */
	private void initViews() {
		accountNameInfo = (TextView) findViewById(R.id.account_name_info);
		emailLayout = (RelativeLayout) findViewById(R.id.account_email_layout);
		emailInfo = (TextView) findViewById(R.id.account_email_info);
		permissionLayout = (RelativeLayout) findViewById(R.id.account_permission_layout);
		permissionInfo = (TextView) findViewById(R.id.account_permission_info);
		modifyPasswordText = (TextView) findViewById(R.id.modify_account_password);
		otherAccountLayout = (RelativeLayout) findViewById(R.id.management_other_account_layout);
		otherAccountCount = (TextView) findViewById(R.id.other_account_count);

		accountNameInfo.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		permissionLayout.setOnClickListener(this);
		modifyPasswordText.setOnClickListener(this);
		otherAccountLayout.setOnClickListener(this);

		settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		accountNameInfo.setText(SessionState.getUserName());

		loadingDialog = CircleProgressDialog
				.createCircleProgressDialog(this);
		loadingDialog.setMessage(this.getString(R.string.loading_data));
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new AccountCancelListener(this));

		pendingTasks = new ArrayList();
		pendingTasks.add(ServiceRequestFactory.getInstance()
				.userPropertyGet(SessionState.getUserName(), this));
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 15 is the account-management screen; its flag only takes effect on the next
			// onResume.
			case 15:
				otherAccountFlag = intent.getStringExtra("otherAccountFlag");
				break;

			// Request 4 is the email screen; the returned email is shown at once without a reload.
			case 4:
				selectedEmail = intent.getStringExtra("email");
				emailInfo.setText(selectedEmail); 
			}
		}
	}

	@Override
	public void onMessageSent(int messageId) {
		// This keeps a single spinner on screen across both requests of the chain.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageReply(int messageId, int resultCode, String response) {
		// -1 means the request failed on the network side
		if (resultCode == -1) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The layout is revealed even on network failure, with whatever rows were already
			// filled.
			settingLayout.setVisibility(View.VISIBLE);
		} else {
			switch (messageId) {
			case 9:
				if (pendingTasks != null && pendingTasks.size() > 0) {
					pendingTasks.remove(pendingTasks.size() - 1);
				}
				// Error codes are checked before any JSON parsing. 9997, 9998 and 9999 each show
				// their message and reveal the layout without touching the rows.
				if (response.equalsIgnoreCase("9997")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_property_format_not_correct),
							Toast.LENGTH_SHORT).show();
					revealSettingLayout();
				} else if (response.equalsIgnoreCase("9998")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
					revealSettingLayout();
				} else if (response.equalsIgnoreCase("9999")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
					revealSettingLayout();
				} else {
					try {
						JSONObject json = new JSONObject(response);
						AccountData accountData = new AccountData();
						if (json.has("group")) {
							accountData.setGroup(json.getString("group"));
							if (!accountData.getGroup().equals("")) {
								currentGroup = accountData.getGroup();
							}
						}
						if (json.has("email")) {
							accountData.setEmail(json.getString("email"));
						}
						if (json.has("active")) {
							accountData.setActive(json.getString("active"));
						}
						// The email row keeps its current text when the reply's email is empty.
						if (!accountData.getEmail().equals("")) {
							emailInfo.setText(accountData.getEmail());
						}

						// For "user" the chain stops here and the layout is revealed. Any other
						// group, or none yet, sends the account-list request and leaves the spinner
						// up until that reply arrives.
						if ("user".equals(currentGroup)) {
							permissionInfo.setText(getString(R.string.user));
							otherAccountLayout.setVisibility(View.GONE);
							
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							settingLayout.setVisibility(View.VISIBLE);
						} else {
							pendingTasks.add(ServiceRequestFactory
									.getInstance().userListGet(this));
							otherAccountLayout.setVisibility(View.VISIBLE);
							permissionInfo
									.setText(getString(R.string.administrator));
						}
					} catch (JSONException e) {
						// A reply that is not a JSON object is reported like the 9997 format
						// error.
						Toast.makeText(getApplicationContext(),
								getString(R.string.odm_error_property_format_not_correct),
								Toast.LENGTH_SHORT).show();
						revealSettingLayout();
					}
				}

				break;
			case 11:
				if (pendingTasks != null && pendingTasks.size() > 0) {
					pendingTasks.remove(pendingTasks.size() - 1);
				}
				// 9999 only shows the access message, and the count keeps its old text.
				if (response.equalsIgnoreCase("9999")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The count is the array length, so [{},{},{}] shows 3. A parse failure is
						// only logged.
						JSONArray list = new JSONArray(response);
						String accountCount = String.valueOf(list.length());
						otherAccountCount.setText(accountCount);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reply 11 ends the chain on every path, so the dialog is always dismissed and the
				// layout revealed here.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				settingLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onMessageFailed(int messageId) {
	}

	/**
	 * Ends the loading state for a reply that stops the chain.
	 */
	private void revealSettingLayout() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		settingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		// Request code 4 routes the chosen email back through onActivityResult.
		case R.id.account_email_layout:
			intent.setClass(SettingAccountActivity.this,
					SettingAcountModifyEmailActivity.class);
			intent.putExtra("mailFlag", "mail");
			startActivityForResult(intent, 4);
			break;

		// Started without a result, so nothing on this screen changes after the password screen
		// closes.
		case R.id.modify_account_password:
			intent.setClass(SettingAccountActivity.this,
					SettingAccountModifyPasswordActivity.class);
			intent.putExtra("passwordFlag", "password");
			startActivity(intent);
			break;

		// Request code 15 routes the returned flag back through onActivityResult so that onResume
		// can reload the count.
		case R.id.management_other_account_layout:
			intent.setClass(SettingAccountActivity.this,
					SettingAccountManagementAccountActivity.class);
			intent.putExtra("resumeAccountFlag", otherAccountFlag);
			startActivityForResult(intent, 15);
			break;
		default:
			break;
		}
	}
}
