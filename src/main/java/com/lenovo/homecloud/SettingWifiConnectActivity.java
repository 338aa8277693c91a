/*
 * Collects a password, and an account name when no device is given, then sends a wifi registration
 * request. readIntentExtras must run before initViews, because window_style picks the layout and
 * the presence of both hwaddr and userName hides the account row. On login, an empty required
 * field triggers a shake animation instead of a request. Otherwise wifiRegister is called with
 * either the typed account and an empty address, or the intent's userName and trimmed hwaddr. The
 * reply goes to WifiConnectCallback, which receives this activity, as does the password watcher.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class SettingWifiConnectActivity extends BaseActivity {
	String hwaddr = null;
	String userName = null;
	/**
	 * Indexed by the window_style extra: 0 selects the normal layout and 1 the dark one. Any other
	 * value makes initViews throw ArrayIndexOutOfBoundsException.
	 */
	private int[] layouts = {R.layout.setting_wifi_connect_activity,
			R.layout.setting_wifi_connect_activity_dark};
	RelativeLayout accountLayout;
	private RelativeLayout passwordLayout;
	EditText localAccount, passwordInput;
	private Button loginButton;
	ImageView deletePasswordButton;
	CircleProgressDialog loadingDialog;
	private String titleText=null;
	private int windowStyle;
	
	private TextWatcher passwordWatcher = new PasswordTextWatcher(this);
	private RequestListener connectCallback = new WifiConnectCallback(this);
	
	private void readIntentExtras(){
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		hwaddr = intent.getStringExtra("hwaddr");
		userName = intent.getStringExtra("userName");
		windowStyle = intent.getIntExtra("window_style", 0);
	}
	
	private void initViews() {
		// The layout must be set before the findViewById lookups below. The custom title feature
		// was already requested in onCreate, because Android requires window features to be
		// requested before content is set.
		setContentView(layouts[windowStyle]);
		
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		setupTitleBar(titleText, R.drawable.back_button_selector, 0);
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		localAccount = (EditText) findViewById(R.id.local_account);
		passwordInput = (EditText) findViewById(R.id.password_input);
		deletePasswordButton = (ImageView) findViewById(R.id.delete_password);
		loginButton = (Button) findViewById(R.id.login_button);
		
		loginButton.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);
		passwordInput.addTextChangedListener(passwordWatcher);
		leftButton.setOnClickListener(this);
		// When both extras are present, the account is already fixed, so its row is hidden. That
		// visibility then decides which validation and which request branch the login click takes.
		if (hwaddr != null && userName != null) {
			accountLayout.setVisibility(View.GONE);
		}
	}
	
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (localAccount != null && localAccount.isFocused()) {
			manager.hideSoftInputFromWindow(
					localAccount.getWindowToken(), 0);
		}
		if (passwordInput.isFocused()) {
			manager.hideSoftInputFromWindow(
					passwordInput.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		Animation shakeAnimation = null;
		switch (v.getId()) {
		case R.id.delete_password:
			passwordInput.setText("");
			break;

		case R.id.login_button:
			// With the account row shown and empty, the row shakes, gets focus, and nothing is
			// sent. The empty-password check below applies only when the row is hidden; with the
			// row shown, only the account has to be non-empty.
			if (localAccount.getText().toString().equals("")
					&& accountLayout.getVisibility() == View.VISIBLE) {
				localAccount.requestFocus();
				shakeAnimation = AnimationUtils.loadAnimation(this,
						R.anim.shake_x);
				accountLayout.startAnimation(shakeAnimation);
				return;
			}
			if (passwordInput.getText().toString().equals("")
					&& accountLayout.getVisibility() != View.VISIBLE) {
				passwordInput.requestFocus();
				shakeAnimation = AnimationUtils.loadAnimation(this,
						R.anim.shake_x);
				passwordLayout.startAnimation(shakeAnimation);
				return;
			}
			// With the row visible, the typed account goes with an empty hardware address. With it
			// hidden, userName and the trimmed hwaddr are used, and no request is made if hwaddr
			// is null.
			if (accountLayout.getVisibility() == View.VISIBLE) {
				ServiceRequestFactory.getInstance().wifiRegister(
						localAccount.getText().toString(), "",
						passwordInput.getText().toString(), connectCallback);
			} else {
				if (hwaddr != null) {
					ServiceRequestFactory.getInstance().wifiRegister(userName,
							hwaddr.trim(), passwordInput.getText().toString(), connectCallback);
				}
			}
			// Reached only when no shake return happened, so the keyboard is dismissed after every
			// accepted login attempt.
			hideKeyboard();
			break;

		case R.id.left_button:
			hideKeyboard();
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		readIntentExtras();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// This class never creates loadingDialog, so the null check covers the case where nothing
		// assigned it.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
