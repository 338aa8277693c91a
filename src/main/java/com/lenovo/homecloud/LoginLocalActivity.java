/*
 * A login screen for a local account. It checks that neither input is empty, shaking the empty
 * field if one is, then sends the credentials through ServiceRequestFactory with loginCallback.
 * The activity passes itself to its watcher, callback and listener objects, and exposes helpers
 * that touch two content-provider tables keyed by the device id. saveAccount writes the
 * credentials to the auto-login table, and ensureUserSettings loads or creates the user's settings
 * row and copies its flags into SessionState. goToMain opens the main screen and carries
 * firstLogin, which only ensureUserSettings sets to true.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginLocalActivity extends BaseActivity
{

	/**
	 * 标志第一次登录
	 * */
	boolean firstLogin = false;

	private RelativeLayout accountLayout;

	private RelativeLayout passwordLayout;

	private ImageView dropDownIcon;

	private ListView accountList;

	EditText accountInput;

	EditText passwordInput;

	ImageView deletePasswordButton;

	private Button loginButton;
	private TextView findPasswordLink;

	HashMap pendingRequests;

	/**
	 * Holds the task returned by userLogin; the result itself arrives through loginCallback.
	 */
	SoapRequestTask loginTask;
	int initStep;
	CircleProgressDialog loadingDialog;

	PopupWindow accountPopup;

	private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

	/**
	 * Given to userLogin, so it receives the login outcome.
	 */
	RequestListener loginCallback = new LoginLocalCallback(this);

	@Override
	protected void onDestroy()
	{
		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The platform requires requestWindowFeature to be called before setContentView, and
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login_local);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

		setupTitleBar(getString(R.string.hcc_account_login), R.drawable.back_button_selector, 0);
		pendingRequests = new HashMap();

		SharedPrefsHelper.initPreferences(this);

		initViews();
	}

	private void initViews()
	{
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		dropDownIcon = (ImageView) findViewById(R.id.drop_down_icon);
		accountInput = (EditText) findViewById(R.id.local_account);
		passwordInput = (EditText) findViewById(R.id.password_input);
		deletePasswordButton = (ImageView) findViewById(R.id.delete_password);
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		findPasswordLink = (TextView) findViewById(R.id.find_password);
		findPasswordLink.setOnClickListener(this);

		dropDownIcon.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);
		passwordInput.addTextChangedListener(passwordWatcher);
		dropDownIcon.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		// Prefills the account from the launching intent and places the cursor after the text.
		if (getIntent().getStringExtra("userName") != null)
		{
			accountInput.setText(getIntent().getStringExtra("userName"));
			accountInput.setSelection(getIntent().getStringExtra("userName").length());
		}

	}

	@Override
	public void onClick(View v)
	{
		final int viewId = v.getId();
		switch (viewId)
		{
			case R.id.drop_down_icon:
				showAccountPopup();
				break;
	
			case R.id.delete_password:
				passwordInput.setText("");
				break;
			case R.id.find_password:

				Intent forgetPasswordIntent = new Intent(LoginLocalActivity.this, UserForgetPasswordActivity.class);
				forgetPasswordIntent.putExtra("account", accountInput.getText().toString());
				startActivity(forgetPasswordIntent);
				break;
			case R.id.login_button:
	
				FileLog.error("LoginLocalActivity", "++++++++++++++++start++++++++++++++++");
	
				// The account is checked first, so only one field shakes per press, and break
				// returns without sending any request.
				if (accountInput.getText().toString().equals(""))
				{
					accountInput.requestFocus();
					Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
					accountLayout.startAnimation(shakeAnim);
					break;
				}
	
				if (passwordInput.getText().toString().equals(""))
				{
					passwordInput.requestFocus();
					Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
					passwordLayout.startAnimation(shakeAnim);
					break;
				}
	
				// Sends the typed account and password as they are; nothing else happens here, and
				// the response is handled by loginCallback.
				loginTask = ServiceRequestFactory.getInstance().userLogin(accountInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
	
				break;
			// The title back button returns to device discovery, and onBackPressed does the same.
			case R.id.left_button:
				startActivity(new Intent(LoginLocalActivity.this, FindDeviceActivity.class));
				finish();
				break;
		}
	}

	/**
	 * firstLogin is only set to true when ensureUserSettings inserts a new settings row, so that
	 * method must run before this one for the flag to reach MainActivity. FLAG_ACTIVITY_CLEAR_TOP
	 * reuses an existing MainActivity in the task and clears the activities above it, and the
	 * timeout receiver is started after the screen change.
	 */
	final void goToMain()
	{

		FileLog.error("LoginLocalActivity", "++++++++++++++++end++++++++++++++++");

		Intent loginIntent = new Intent(LoginLocalActivity.this, MainActivity.class);
		loginIntent.putExtra("first_login", firstLogin);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		finish();

		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}

		TimeoutBroadcastReceiver.start(getApplicationContext());
	}

	/**
	 * Maps the initStepGet reply code to the init step: "0" and "9995" give -1, "9996" and "9997"
	 * give 0, "9994" gives 1, "9998" and "9999" give 2, and anything else gives 3.
	 */
	int toInitStep(String serverErrorCode)
	{
		int type;

		if ("0".equals(serverErrorCode) || "9995".equals(serverErrorCode))
		{
			type = -1;
		}
		else if ("9996".equals(serverErrorCode) || "9997".equals(serverErrorCode))
		{
			type = 0;
		}
		else if ("9994".equals(serverErrorCode))
		{
			type = 1;
		}
		else if ("9998".equals(serverErrorCode))
		{
			type = 2;
		}
		else if ("9999".equals(serverErrorCode))
		{
			type = 2;
		}
		else
		{
			type = 3;
		}

		return type;
	}

	/**
	 * Builds the popup once and reuses it on later calls, so the saved account list is read only
	 * on the first opening. The width is the screen width minus twice the left margin, for example
	 * 720 − 2×30 = 660 px. textWidth is the measured width of the prompt text plus twice the
	 * padding, and it is passed to the adapter.
	 */
	public void showAccountPopup()
	{

		if (accountPopup == null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View accountPopupView = inflater.inflate(R.layout.local_account_popup, null);
			accountList = (ListView) accountPopupView.findViewById(R.id.account_list);
			accountList.setItemsCanFocus(false);
			accountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			TextView accountTitle = (TextView) findViewById(R.id.local_account_prompt);
			int textWidth = (int) accountTitle.getPaint().measureText(getString(R.string.account_prompt));
			textWidth += getResources().getDimensionPixelSize(R.dimen.common_text_padding) * 2;
			int width = ((BeaconApplication) getApplication()).getScreenWidth()
					- getResources().getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;
			accountList.setAdapter(new AccountListAdapter(this, this, loadSavedAccounts(), textWidth));

			accountPopup = new PopupWindow(accountPopupView, width, LayoutParams.WRAP_CONTENT, true);

			accountList.setOnItemClickListener(new LoginLocalDropdownItemClickListener(this));
		}

		accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg_gray_dark));

		accountPopup.showAsDropDown(accountLayout);
		accountPopup.update();
		accountPopup.setFocusable(true);
	}

	/**
	 * Collects the username column from settings rows that match this device id, and returns an
	 * empty list when no row matches.
	 */
	private ArrayList loadSavedAccounts()
	{
		ArrayList accountList = new ArrayList();
		ContentResolver contentResolver = this.getContentResolver();

		Cursor cursor = contentResolver.query(SettingColumns.CONTENT_URI, null, "deviceUuid=?", new String[]{((BeaconApplication) getApplication()).getDeviceId_2()}, null);
		if (cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				accountList.add(cursor.getString(cursor.getColumnIndex("username")));
			}
		}

		if (cursor != null)
		{
			cursor.close();
		}
		return accountList;
	}

	/**
	 * Keeps one auto-login entry per device id: it inserts a row when none exists and otherwise
	 * updates every row with that id. The password is stored exactly as typed, and the cursor is
	 * closed before the write.
	 */
	final void saveAccount()
	{
		ContentValues userAutoLoginValues = new ContentValues();
		userAutoLoginValues.put("deviceUuid", ((BeaconApplication) getApplication()).getDeviceId_2());
		userAutoLoginValues.put("user", accountInput.getText().toString());
		userAutoLoginValues.put("password", passwordInput.getText().toString());
		ContentResolver userAutoLoginContentResolver = this.getContentResolver();

		Cursor userLoginCursor = userAutoLoginContentResolver.query(AutoLoginColumns.CONTENT_URI, null, "deviceUuid=?", new String[]{((BeaconApplication) getApplication()).getDeviceId_2()},
				null);
		if (userLoginCursor.getCount() == 0)
		{
			if (userLoginCursor != null)
			{
				userLoginCursor.close();
			}
			userAutoLoginContentResolver.insert(AutoLoginColumns.CONTENT_URI, userAutoLoginValues);
		}
		else
		{
			if (userLoginCursor != null)
			{
				userLoginCursor.close();
			}
			userAutoLoginContentResolver.update(AutoLoginColumns.CONTENT_URI, userAutoLoginValues, "deviceUuid=?",
					new String[]{((BeaconApplication) getApplication()).getDeviceId_2()});
		}
	}

	/**
	 * Looks up the settings row for the session user and device id. When none exists, it inserts a
	 * row of defaults, sets the same defaults on SessionState and marks firstLogin. Position
	 * values get a "|" prefix plus the separator, for example "|/Public/Document".
	 */
	public void ensureUserSettings()
	{

		ContentResolver userSettingResolver = this.getContentResolver();

		Cursor userSettingCursor = userSettingResolver.query(SettingColumns.CONTENT_URI, null, "username=? and deviceUuid=?", new String[]{SessionState.getUserName(),
				((BeaconApplication) getApplication()).getDeviceId_2()}, null);
		if (userSettingCursor.getCount() == 0)
		{
			ContentValues insertUserSettingValues = new ContentValues();
			insertUserSettingValues.put("username", SessionState.getUserName());
			insertUserSettingValues.put("deviceUuid", ((BeaconApplication) getApplication()).getDeviceId_2());
			insertUserSettingValues.put("transmissionDataInWiFi", "0");
			insertUserSettingValues.put("automaticBackupLocalAlbum", "1");
			insertUserSettingValues.put("delLocalPicAfterUpload", "1");
			insertUserSettingValues.put("BacktoPrivateFloder", "1");
			insertUserSettingValues.put("backupFileType", "0");
			insertUserSettingValues.put("syscTime", "0");
			insertUserSettingValues.put("syscRule", "0");
			insertUserSettingValues.put("picture_position", "|" + File.separator + AppPaths.getPhotoType());
			insertUserSettingValues.put("music_position", "|" + File.separator + AppPaths.getMusicType());
			insertUserSettingValues.put("video_position", "|" + File.separator + AppPaths.getVideoType());
			insertUserSettingValues.put("file_position", "|" + File.separator + "Public/Document");
			Log.i("hcdev", "FindDeviceActivity --" + insertUserSettingValues);
			userSettingResolver.insert(SettingColumns.CONTENT_URI, insertUserSettingValues);

			SessionState.transmissionInWifiFlag = "0";
			SessionState.automaticBackupFlag = "1";
			SessionState.deleteLocalAfterUploadFlag = "1";
			SessionState.backupToPrivateFolderFlag = "1";
			SessionState.backupFileTypeFlag = "0";
			SessionState.syncFrequencyFlag = "0";
			SessionState.syncRuleFlag = "0";
			firstLogin = true;
		}

		// The cursor was opened before any insert, so after the defaults branch its count is still
		// 0 and this block is skipped; if several rows match, the flags from the last row win.
		if (userSettingCursor != null && userSettingCursor.getCount() > 0)
		{
			while (userSettingCursor.moveToNext())
			{
				SessionState.transmissionInWifiFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("transmissionDataInWiFi"));
				SessionState.automaticBackupFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("automaticBackupLocalAlbum"));
				SessionState.deleteLocalAfterUploadFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("delLocalPicAfterUpload"));
				SessionState.backupToPrivateFolderFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("BacktoPrivateFloder"));
				SessionState.backupFileTypeFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("backupFileType"));
				SessionState.syncFrequencyFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("syscTime"));
				SessionState.syncRuleFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("syscRule"));
			}
		}

		if (userSettingCursor != null)
		{
			userSettingCursor.close();
		}

	}

	/**
	 * 显示第一次登录提示信息
	 * */
	public void showInitAlert()
	{
		// Both listeners receive the dialog instance along with the activity.
		ConfirmCancelDialogHelper confirm = new ConfirmCancelDialogHelper(LoginLocalActivity.this, R.string.init_alert, R.string.init_info);

		confirm.showWithListeners(new LoginLocalTabClickListener(this, confirm), new LoginLocalCloseClickListener(this, confirm));
	}

	@Override
	public void onBackPressed()
	{
		// Goes back to FindDeviceActivity instead of the previous screen, the same as the title
		// back button.
		startActivity(new Intent(LoginLocalActivity.this, FindDeviceActivity.class));
		finish();
	}

}
