/*
 * Displays one account passed in the launch Intent and lets the admin edit, freeze, enable or
 * delete it. Email, permission and password edits open other activities under request codes 5, 6
 * and 7, and their results come back through onActivityResult. Delete and freeze/enable go to the
 * server, and the replies are handled in onMessageReply under message types 7 and 8. The account's
 * active flag is shared state: it picks the button label, the confirmation dialog and which way a
 * successful reply toggles. A single loading dialog is shown by onMessageSent and reset to
 * cancellable with the loading message after every reply.
 */
package com.lenovo.homecloud;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AccountData;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

/**
 * Shows another account's details and lets the admin change its email, permission or password,
 * freeze or enable it, or delete it. Server replies arrive through RequestListener.
 */
public class SettingAcountMangeOtherAcountActivity extends BaseActivity implements
		RequestListener {
	private TextView accountNameInfo;
	private RelativeLayout emailLayout;
	private TextView emailInfo;
	private RelativeLayout permissionLayout;
	private TextView permissionInfo;
	private TextView modifyPasswordText;
	private Button frozenButton;
	private Button deleteButton;
	/**
	 * Created once and used for every request; its cancellability and message are switched before
	 * a delete and restored after each reply or failure.
	 */
	CircleProgressDialog loadingDialog;
	/**
	 * The account being shown, read from the "account" extra; onActivityResult and onMessageReply
	 * change its group and active flag in place.
	 */
	AccountData account;
	String email;
	String permission;
	private Dialog deleteDialog;
	/**
	 * Created with each delete dialog and read when its confirm button is pressed, to choose
	 * whether the user's data is deleted too.
	 */
	public CheckBox deleteUserDataCheckBox;
	/**
	 * Cancelled in onDestroy when it is still running.
	 */
	SoapRequestTask requestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_other_account_info);
		initViews();
	}

	private void initViews() {
		// The "account" extra is required, since every line below dereferences it.
		account = getIntent().getParcelableExtra("account");
		accountNameInfo = (TextView) this
				.findViewById(R.id.other_account_name_info);
		accountNameInfo.setText(account.getUserName());
		setupTitleBar(account.getUserName(), R.drawable.back_button_selector, 0);

		emailLayout = (RelativeLayout) this
				.findViewById(R.id.other_account_email_layout);
		emailInfo = (TextView) this.findViewById(R.id.other_account_email_info);
		emailInfo.setText(account.getEmail());

		permissionLayout = (RelativeLayout) this
				.findViewById(R.id.other_account_permission_layout);
		permissionInfo = (TextView) this
				.findViewById(R.id.other_account_permission_info);
		// Any group other than "admin" is shown as a plain user.
		if ("admin".equals(account.getGroup())) {
			permissionInfo.setText(getString(R.string.administrator));
		} else {
			permissionInfo.setText(getString(R.string.user));
		}
		modifyPasswordText = (TextView) this
				.findViewById(R.id.other_modify_account_password);
		frozenButton = (Button) this.findViewById(R.id.frozen_account);
		// status "1" means the account is enabled and can be frozen
		if ("1".equals(account.getActive()))
			frozenButton.setText(R.string.frozen_account);
		else
			frozenButton.setText(R.string.enable_account);
		deleteButton = (Button) this.findViewById(R.id.delete_account);

		// All five views route to onClick, which tells them apart by view id.
		permissionLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		modifyPasswordText.setOnClickListener(this);
		frozenButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// OtherAccountCancelListener is handed this activity and runs when the loading dialog is
		// cancelled.
		loadingDialog = CircleProgressDialog.createMessageProgressDialog(this,
				true);
		loadingDialog.setMessage(getString(R.string.loading_data));
		loadingDialog
				.setOnCancelListener(new OtherAccountCancelListener(this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled child activities change nothing. The request codes match those used in
		// onClick: 5 is email, 6 is permission and 7 is password.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				// Only the shown text and the email field change; account keeps the email it had.
				email = data.getStringExtra("email");
				emailInfo.setText(email);
				break;
			case 6:
				permission = data.getStringExtra("permission");
				// A value other than "admin" or "user" leaves both the account and the label as
				// they were.
				if (permission.equals("admin")) {
					account.setGroup("admin");
					permissionInfo.setText(getString(R.string.administrator));
				} else if (permission.equals("user")) {
					account.setGroup("user");
					permissionInfo.setText(getString(R.string.user));
				}
				break;
			case 7:
				data.getStringExtra("oldPassword");
				break;
			default:
				break;
			}
		}
	}

	public void showDeleteDialog() {
		// A fresh dialog is inflated on each delete tap, so the checkbox starts in its layout
		// state every time.
		deleteDialog = new Dialog(this, R.style.common_dialog_style);
		View deleteDialogView = LayoutInflater.from(this).inflate(
				R.layout.setting_delete_account_dialog, null);
		deleteDialog.setContentView(deleteDialogView);
		deleteUserDataCheckBox = (CheckBox) deleteDialogView
				.findViewById(R.id.delete_user_data_checkbox);
		// As in ConfirmCancelDialogHelper, dialog_button1 cancels and dialog_button2 (labelled
		// as the confirm in the layout) deletes; see onClick.
		Button cancelButton = (Button) deleteDialogView
				.findViewById(R.id.dialog_button1);
		Button confirmDeleteButton = (Button) deleteDialogView
				.findViewById(R.id.dialog_button2);
		// Both buttons go to this activity's onClick, which matches them by the dialog_button ids.
		cancelButton.setOnClickListener(this);
		confirmDeleteButton.setOnClickListener(this);
		deleteDialog.show();
	}

	public void showFreezeDialog() {
		ConfirmCancelDialogHelper helper = new ConfirmCancelDialogHelper(this,
				R.string.frozen_account, R.string.frozen_account_alert_info);
		helper.showWithPositiveListener(new FreezeAccountClickListener(this, helper));
	}

	public void showEnableDialog() {
		ConfirmCancelDialogHelper helper = new ConfirmCancelDialogHelper(this,
				R.string.enable_account, R.string.enable_account_alert_info);
		helper.showWithPositiveListener(new UnfreezeAccountClickListener(this, helper));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.dialog_button1:
			// deleteDialog stays null until the first delete tap, so it is dismissed only when it
			// exists and is showing.
			if (deleteDialog != null && deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			break;
		case R.id.dialog_button2:
			// The dialog is made non-cancellable before the delete is sent; onMessageReply and
			// onMessageFailed make it cancellable again.
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.proccess_wait));
			// "0" when the user's data is to be deleted too, else "1"
			ServiceRequestFactory.getInstance().userDelete(account.getUserName(),
					deleteUserDataCheckBox.isChecked() ? "0" : "1", this);
			if (deleteDialog != null && deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			break;
		case R.id.other_account_permission_layout:
			// account is reloaded from the launch Intent before its name and group are passed on;
			// the result returns under request code 6.
			account = getIntent().getParcelableExtra("account");
			intent.putExtra("accountName", account.getUserName());
			intent.putExtra("permission", account.getGroup());
			intent.putExtra("permissionFlag", "otherpermission");
			intent.setClass(this, SettingAccountSelectPermissionActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.other_account_email_layout:
			intent.setClass(this, SettingAcountModifyEmailActivity.class);
			intent.putExtra("accountName", account.getUserName());
			intent.putExtra("mailFlag", "othermail");
			startActivityForResult(intent, 5);
			break;
		case R.id.other_modify_account_password:
			account = getIntent().getParcelableExtra("account");
			intent.setClass(this, SettingAccountModifyPasswordActivity.class);
			intent.putExtra("accountName", account.getUserName());
			intent.putExtra("passwordFlag", "otherpassword");
			startActivityForResult(intent, 7);
			break;
		case R.id.frozen_account:
			// An active flag of "1" asks to freeze; any other value, null included, asks to
			// enable.
			if ("1".equals(account.getActive())) {
				showFreezeDialog();
			}
			else {
				showEnableDialog();
			}
			break;
		case R.id.delete_account:
			showDeleteDialog();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity's window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (requestTask != null
				&& requestTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onMessageSent(int messageType) {
		// Shows the loading dialog once a request is sent, unless it is already showing.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageFailed(int messageType) {
		// On failure the dialog is made cancellable again and its message is reset, but it is not
		// dismissed.
		if (loadingDialog != null) {
			loadingDialog.setCancelable(true);
			loadingDialog.setMessage(getString(R.string.loading_data));
		}
	}

	@Override
	public void onMessageReply(int messageType, int resultCode, String result) {
		// A resultCode of -1 is treated as a network error: only a toast is shown, and the dialog
		// is still reset below.
		if (resultCode == -1) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();
		} else {
			switch (messageType) {
			case 7:
				// Reply to a delete. "0000" is success, each of "9996" to "9999" shows its own
				// error toast, and any other code shows nothing.
				if ("0000".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.delete_success_info),
							Toast.LENGTH_SHORT).show();
					try {
						ContentResolver resolver = getContentResolver();
						System.out.println("----------------------------------------------------------------");
						// Removes the stored settings rows matching this username and the current
						// device id; an exception here is printed and ignored, so the activity
						// still finishes.
						int count = resolver.delete(SettingColumns.CONTENT_URI, "username=? and deviceUuid=?",
								new String[]{account.getUserName(), ((BeaconApplication)getApplication()).getDeviceId_2()});
						System.out.println("----------------------------  "+count+"   ------------------------------------");
					} catch (Exception e){
						e.printStackTrace();
					}
					// Returns the launching Intent with RESULT_OK so the caller learns the account
					// was deleted.
					setResult(RESULT_OK, getIntent());
					finish();
				} else if ("9996".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_delete_self_account),
							Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_delete_admin_account),
							Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				if ("0000".equals(result)) {
					// Reply to a freeze or enable. On success the flag flips: "0" becomes "1" and
					// anything else becomes "0", and the button is relabelled to offer the
					// opposite action.
					if ("0".equals(account.getActive())) {
						account.setActive("1");
						frozenButton.setText(R.string.frozen_account);
						Toast.makeText(getApplicationContext(),
								getString(R.string.enable_success_info),
								Toast.LENGTH_SHORT).show();
					} else {
						account.setActive("0");
						frozenButton.setText(R.string.enable_account);
						Toast.makeText(getApplicationContext(),
								getString(R.string.frozen_success_info),
								Toast.LENGTH_SHORT).show();
					}
				} else if ("9996".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_can_not_freeze_admin),
							Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(result)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_action_format_not_correct),
							Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		// Runs after every reply, success or not: the dialog is dismissed and made cancellable
		// again, with the loading message ready for the next request.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.setCancelable(true);
			loadingDialog.setMessage(getString(R.string.loading_data));
		}
	}
}
