/*
 * Each button starts a worker thread or AsyncTask for the network call behind a non-cancelable
 * progress dialog, which the worker dismisses when done. Results come back to the main thread
 * through runOnUiThread, mHandler messages, or numbered dialogs built by onCreateDialog. The
 * workers read the typed account, password, captcha code and location from instance fields that
 * the page methods fill first, along with the static mContext, rid and mListener. mDeadFlag, set
 * in onDestroy, is checked before a worker dismisses the progress dialog. finishLogin hands the
 * outcome to mListener at most once, because it clears the field before calling.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.OneKeyInfo;
import com.lenovo.lsf.account.model.WeiboInfo;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * The sign-in screen: log in, register with a captcha, one-key (SMS) registration and Weibo single
 * sign-on. Opened with a realm id ("rid"), it hands the realm's token to the listener that waits
 * for the sign-in; opened without one, a sign-in goes on to MyAccountActivity. Layout, ids and
 * strings are found by name (getIdentifier).
 */
public class PsLoginActivity extends Activity implements View.OnClickListener {
	static final String TAG = "PsLoginActivity";

	/**
	 * Request code for LocationChooseActivity; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_LOCATION = 1;

	/**
	 * Set to the application context in onCreate; RegisterErrorRunnable looks up its string ids
	 * through it.
	 */
	static Context mContext;
	/** The realm the sign-in is for, or null. */
	static String rid;
	/** Waits for the outcome of this sign-in; set by PsAuthenServiceL, told once. */
	static PsAuthenServiceL.OnAuthenListener mListener;

	/**
	 * Filled from the edit boxes by login or register, or from a one-key result in mHandler,
	 * before a worker starts; the workers read these fields, never the views.
	 */
	String username;
	String password;
	String VerifyId;
	String VerifyCode;
	String mLocationId;
	/**
	 * Set first thing in onDestroy; workers that end after that leave the progress dialog alone.
	 */
	boolean mDeadFlag = false;
	/**
	 * The single progress dialog in use: each action replaces it, and the worker that ends
	 * dismisses it and sets it to null, so the null checks stop a second dismiss.
	 */
	ProgressDialog processDialog;
	OneKeyInfo oneKeyInfo;
	/**
	 * Handed to LoginThread; a password sign-in through login() sets it back to true.
	 */
	boolean isPasswordSet = true;
	/** Set once an account has signed in and its token is fetched. */
	boolean mRequestNewAccount = false;
	/** True while oneKeyInfo is being fetched ahead of a one-key registration. */
	boolean OnkeyPreStart = false;
	/**
	 * Which page showPage last made visible.
	 */
	boolean isRegistPage = false;
	/** Ends the polling for the one-key registration result. */
	boolean isTimeout = false;
	/**
	 * The Weibo app key is sent with the Weibo token by WeiboSsoLoginTask and handed to the
	 * binding screen.
	 */
	String CONSUMER_WEIBO_KEY;
	String CONSUMER_WEIBO_REDIRECT_URL;
	SsoHandler mSsoHandler;

	TextView mError;
	ImageView VerifyImage;
	EditText LoginAccountEdit;
	EditText LoginPasswordEdit;
	EditText RegisterAccountEdit;
	EditText RegisterPasswordEdit;
	EditText RegisterPasswordAgainEdit;
	EditText RegisterVerifyCodeEdit;
	private View mLoginPage;
	private View mRegisterPage;
	private TextView mLocationText;
	private BroadcastReceiver mSmsReceiver;

	/**
	 * 0: an account was registered (its verification mail is asked for); 1: the one-key
	 * registration timed out; 2: the one-key registration is done (data: username, password,
	 * isPasswordSet), and the new account signs in.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is built on the main thread, so it runs
			// there and workers use it to touch views.
			switch (msg.what) {
			// Sent by RegisterThread one second after a successful registration: the screen goes
			// back to the login page with the new account filled in, then RegisterVerifyThread
			// asks for the verification mail and reports through dialog 6 or 7.
			case 0:
				showPage(false);
				LoginAccountEdit.setText(username);
				processDialog = new ProgressDialog(PsLoginActivity.this);
				showDialog(PsLoginActivity.this, processDialog, getString(getIdentifier(PsLoginActivity.this, "string", "lenovouser_register_progress")));
				new RegisterVerifyThread(PsLoginActivity.this).start();
				break;
			case 1:
				isTimeout = true;
				break;
			case 2:
				Bundle data = msg.getData();
				username = data.getCharSequence("username").toString();
				password = data.getCharSequence("password").toString();
				LoginAccountEdit.setText(username);
				LoginPasswordEdit.setText(password);
				// true marks a one-key sign-in; unlike login(), this path does not reset
				// isPasswordSet.
				startLogin(true);
				break;
			}
		}
	};

	/**
	 * Looks up a resource of the given type by name in this app's package and returns 0 if none
	 * has that name; this screen finds its layout, view ids and strings this way.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	static void showError(PsLoginActivity activity, int resId) {
		activity.displayErrorMessage(resId);
	}

	/**
	 * Shows a literal text, for server codes that have no string of their own.
	 */
	static void showErrorText(PsLoginActivity activity, String text) {
		activity.mError.setText(text);
		activity.mError.setVisibility(View.VISIBLE);
	}

	/** Shows a progress dialog with the message; it stays until the work dismisses it. */
	static void showDialog(Context context, ProgressDialog dialog, String message) {
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	static boolean isEmaiName(String name) {
		return name != null && name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/**
	 * False without a telephony service, or when the SIM is absent, locked or otherwise not ready.
	 */
	static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Read again on each create, so the static value follows the latest intent.
		rid = getIntent().getStringExtra("rid");
		// Must come before setContentView; it enables the title-bar spinner that
		// refreshVerifyImage turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(getIdentifier(this, "layout", "lenovouser_login"));

		mLoginPage = findViewById(getIdentifier(this, "id", "lenovouser_login_page"));
		mRegisterPage = findViewById(getIdentifier(this, "id", "lenovouser_register_page"));
		mError = (TextView) findViewById(getIdentifier(this, "id", "lenovouser_error"));
		LoginAccountEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_login_account"));
		LoginPasswordEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_login_password"));
		RegisterAccountEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_register_account"));
		RegisterPasswordEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_register_password"));
		RegisterPasswordAgainEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_register_password_again"));
		RegisterVerifyCodeEdit = (EditText) findViewById(getIdentifier(this, "id", "lenovouser_register_verifycode"));
		VerifyImage = (ImageView) findViewById(getIdentifier(this, "id", "lenovouser_register_verifyimage"));
		mLocationText = (TextView) findViewById(getIdentifier(this, "id", "lenovouser_register_location"));

		findViewById(getIdentifier(this, "id", "lenovouser_login_button")).setOnClickListener(this);
		findViewById(getIdentifier(this, "id", "lenovouser_goto_register")).setOnClickListener(this);
		findViewById(getIdentifier(this, "id", "lenovouser_register_button")).setOnClickListener(this);
		findViewById(getIdentifier(this, "id", "lenovouser_goto_login")).setOnClickListener(this);
		findViewById(getIdentifier(this, "id", "lenovouser_sina_login")).setOnClickListener(this);
		VerifyImage.setOnClickListener(this);
		mLocationText.setOnClickListener(this);
		View oneKey = findViewById(getIdentifier(this, "id", "lenovouser_onekey_login"));
		oneKey.setOnClickListener(this);
		// One-key registration sends an SMS, so it is offered only with a ready SIM.
		oneKey.setVisibility(isSimReady(this) ? View.VISIBLE : View.GONE);
		// Starts on the login page, so no captcha is fetched until the register page opens.
		showPage(false);
	}

	@Override
	protected void onDestroy() {
		// Raised before anything else, so workers ending during teardown skip their dialog work.
		mDeadFlag = true;
		if (mSmsReceiver != null) {
			unregisterReceiver(mSmsReceiver);
			mSmsReceiver = null;
		}
		// Closed without a sign-in: the waiting listener is told so.
		if (isFinishing()) {
			// Passes no token; if a sign-in already told the listener, mListener is null and
			// nothing is sent again.
			finishLogin(false, null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ids are found by name at run time, so they are compared one by one.
		if (id == getIdentifier(this, "id", "lenovouser_login_button")) {
			login();
		} else if (id == getIdentifier(this, "id", "lenovouser_register_button")) {
			register();
		} else if (id == getIdentifier(this, "id", "lenovouser_goto_register")) {
			showPage(true);
		} else if (id == getIdentifier(this, "id", "lenovouser_goto_login")) {
			showPage(false);
		} else if (id == getIdentifier(this, "id", "lenovouser_register_verifyimage")) {
			refreshVerifyImage();
		} else if (id == getIdentifier(this, "id", "lenovouser_register_location")) {
			// The choice returns to onActivityResult with id and name extras.
			startActivityForResult(new Intent(this, LocationChooseActivity.class), REQUEST_LOCATION);
		} else if (id == getIdentifier(this, "id", "lenovouser_sina_login")) {
			processDialog = new ProgressDialog(this);
			showDialog(this, processDialog, getString(getIdentifier(this, "string", "lenovouser_login_progress")));
			new SinaAppKeyTask(this).execute();
		} else if (id == getIdentifier(this, "id", "lenovouser_onekey_login")) {
			processDialog = new ProgressDialog(this);
			showDialog(this, processDialog, getString(getIdentifier(this, "string", "lenovouser_register_progress")));
			new OneKeyRegisterThread(this).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled choice leaves the earlier location id and label untouched.
		if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
			mLocationId = data.getStringExtra("id");
			mLocationText.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Numbered dialogs for showDialog(int), which builds each one once and caches it: 1 login
	 * failed, 2 unverified account with a resend button, 3 and 6 mail sent, 4 and 7 mail failed (3
	 * and 4 after a resend, 6 and 7 right after registering), 5 registration failed, 11 one-key
	 * failed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		int message;
		switch (id) {
		case 1:
			message = getIdentifier(this, "string", "lenovouser_dialog_login_failed");
			break;
		case 2:
			// The account waits for its verification: the mail can be asked for again.
			return new AlertDialogBuilder(this)
					.setMessage(getIdentifier(this, "string", "lenovouser_dialog_unverified"))
					.setPositiveButton(getIdentifier(this, "string", "lenovouser_btn_ok"), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The resend uses the username and password left by the last attempt;
							// ResendVerifyThread answers with dialog 3 or 4.
							processDialog = new ProgressDialog(PsLoginActivity.this);
							showDialog(PsLoginActivity.this, processDialog, getString(getIdentifier(PsLoginActivity.this, "string", "lenovouser_login_progress")));
							new ResendVerifyThread(PsLoginActivity.this).start();
						}
					})
					.setNegativeButton(getIdentifier(this, "string", "lenovouser_btn_cancel"), null).create();
		case 3:
		case 6:
			message = getIdentifier(this, "string", "lenovouser_dialog_verifymail_sent");
			break;
		case 4:
		case 7:
			message = getIdentifier(this, "string", "lenovouser_dialog_verifymail_failed");
			break;
		case 5:
			message = getIdentifier(this, "string", "lenovouser_dialog_register_failed");
			break;
		case 11:
			message = getIdentifier(this, "string", "lenovouser_dialog_onekey_failed");
			break;
		default:
			// Other ids go to the superclass, which returns null.
			return super.onCreateDialog(id);
		}
		return new AlertDialogBuilder(this).setMessage(message)
				.setPositiveButton(getIdentifier(this, "string", "lenovouser_btn_ok"), null).create();
	}

	/**
	 * Each switch clears the error line; opening the register page also fetches a new captcha.
	 */
	private void showPage(boolean register) {
		isRegistPage = register;
		mLoginPage.setVisibility(register ? View.GONE : View.VISIBLE);
		mRegisterPage.setVisibility(register ? View.VISIBLE : View.GONE);
		hideErrorMessage();
		if (register) {
			refreshVerifyImage();
		}
	}

	/**
	 * Checks in order, showing only the first problem and focusing its box: an empty account after
	 * trimming, then an empty password. The password is not trimmed, so spaces count.
	 */
	private void login() {
		hideErrorMessage();
		username = LoginAccountEdit.getText().toString().trim();
		password = LoginPasswordEdit.getText().toString();
		if (username.length() == 0) {
			displayErrorMessage(getIdentifier(this, "string", "lenovouser_login_error7"));
			LoginAccountEdit.requestFocus();
		} else if (password.length() == 0) {
			displayErrorMessage(getIdentifier(this, "string", "lenovouser_login_error2"));
			LoginPasswordEdit.requestFocus();
		} else {
			isPasswordSet = true;
			startLogin(false);
		}
	}

	private void startLogin(boolean onekey) {
		processDialog = new ProgressDialog(this);
		showDialog(this, processDialog, getString(getIdentifier(this, "string", "lenovouser_login_progress")));
		// The Toast is made here, on the main thread, and handed to LoginThread along with the
		// password-set and one-key flags.
		new LoginThread(this, isPasswordSet, onekey, Toast.makeText(this, "", Toast.LENGTH_SHORT)).start();
	}

	/**
	 * Checks in order: an empty account, empty or mismatched passwords (both boxes are then
	 * cleared), and an empty captcha code. RegisterThread then sends these with VerifyId and
	 * mLocationId.
	 */
	private void register() {
		hideErrorMessage();
		username = RegisterAccountEdit.getText().toString().trim();
		password = RegisterPasswordEdit.getText().toString();
		VerifyCode = RegisterVerifyCodeEdit.getText().toString().trim();
		if (username.length() == 0) {
			showError(this, getIdentifier(this, "string", "lenovouser_register_error1"));
			RegisterAccountEdit.requestFocus();
		} else if (password.length() == 0 || !password.equals(RegisterPasswordAgainEdit.getText().toString())) {
			showError(this, getIdentifier(this, "string", "lenovouser_register_error3"));
			RegisterPasswordEdit.setText("");
			RegisterPasswordAgainEdit.setText("");
			RegisterPasswordEdit.requestFocus();
		} else if (VerifyCode.length() == 0) {
			showError(this, getIdentifier(this, "string", "lenovouser_register_error5"));
			RegisterVerifyCodeEdit.requestFocus();
		} else {
			processDialog = new ProgressDialog(this);
			showDialog(this, processDialog, getString(getIdentifier(this, "string", "lenovouser_register_progress")));
			new RegisterThread(this).start();
		}
	}

	void displayErrorMessage(int resId) {
		mError.setText(resId);
		mError.setVisibility(View.VISIBLE);
	}

	void hideErrorMessage() {
		mError.setText("");
		mError.setVisibility(View.GONE);
	}

	void refreshVerifyImage() {
		// The spinner enabled by requestWindowFeature in onCreate is turned on while
		// CaptchaLoadThread fetches a new image.
		setProgressBarIndeterminateVisibility(true);
		new CaptchaLoadThread(this).start();
	}

	/**
	 * Tells the waiting listener the outcome: mRequestNewAccount, and the realm's token or the
	 * error code. With finish, the screen closes.
	 */
	void finishLogin(boolean finish, String stData) {
		// Taken and cleared before the call, so the outcome reaches the listener only once, even
		// when onDestroy calls again after a sign-in.
		PsAuthenServiceL.OnAuthenListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onFinished(mRequestNewAccount, stData);
		}
		if (finish) {
			finish();
		}
	}

	/** Fetches the Weibo user's profile, then signs in with the Weibo token. */
	void weiboSsoLogin(Oauth2AccessToken accessToken, String userid, String username) {
		processDialog = new ProgressDialog(this);
		showDialog(this, processDialog, getString(getIdentifier(this, "string", "lenovouser_login_progress")));
		// Long.parseLong needs userid to be a decimal number; the profile reply goes to
		// WeiboInfoListener together with the token.
		new UsersAPI(accessToken).show(Long.parseLong(userid), new WeiboInfoListener(this, userid, username, accessToken));
	}

	/** A registration SMS that could not be sent ends the polling for its result. */
	void registSMSReceiver() {
		// Registered at most once per screen; onDestroy unregisters it.
		if (mSmsReceiver == null) {
			mSmsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The send result arrives as the broadcast's result code; anything but
					// RESULT_OK stops the polling and shows dialog 11.
					if (getResultCode() != Activity.RESULT_OK) {
						isTimeout = true;
						showDialog(11);
					}
				}
			};
			registerReceiver(mSmsReceiver, new IntentFilter(ToolUtil.SMS_SENT_ACTION));
		}
	}

/**
 * Registers on a worker thread. On success it records analytics, saves the user name, posts
 * RegisterSuccessRunnable, and one second later sends mHandler message 0; on failure
 * RegisterErrorRunnable handles the code. Once the screen is destroyed nothing happens, not even
 * the dismiss.
 */
static class RegisterThread extends Thread {
	final PsLoginActivity activity;

	RegisterThread(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.registerAccountNew(this.activity, this.activity.username,
				this.activity.password, this.activity.VerifyId, this.activity.VerifyCode, this.activity.mLocationId);
		if (!this.activity.mDeadFlag) {
			if (ret == 0) {
				// Each analytics event here is preceded by the same setParam call.
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_s",
						this.activity.username, 1);
				this.activity.runOnUiThread(new RegisterSuccessRunnable(this.activity));
				LenovoIDSdkInnerDataCatche.setCommenData(this.activity, "UserName", this.activity.username);
				// Delivered on the main thread a second later, after the success runnable has run.
				this.activity.mHandler.sendEmptyMessageDelayed(0, 1000L);
			} else {
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_f", this.activity.username,
						-1);
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				// The failure code also goes out as an event label: ret 104 gives error_USS-0104.
				AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_signup_r_f", "error_USS-0" + ret,
						this.activity.username, -1);

				this.activity.runOnUiThread(new RegisterErrorRunnable(this, ret));
			}
			if (this.activity.processDialog != null) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
		}
	}


/**
 * Runs on the main thread: 100 and 104 mark the account box (register errors 1 and 2), 170 the
 * passwords, which are cleared, and 140 the captcha code; any other code shows dialog 5.
 */
static class RegisterErrorRunnable implements Runnable {
	final RegisterThread registerThread;
	final int ret;

	RegisterErrorRunnable(RegisterThread registerThread, int ret) {
		this.registerThread = registerThread;
		this.ret = ret;
	}

	@Override
	public void run() {
		if (this.ret == 100) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error1"));
			this.registerThread.activity.RegisterAccountEdit.requestFocus();
		} else if (this.ret == 104) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error2"));
			this.registerThread.activity.RegisterAccountEdit.requestFocus();
		} else if (this.ret == 170) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error3"));
			this.registerThread.activity.RegisterPasswordEdit.requestFocus();
			this.registerThread.activity.RegisterPasswordEdit.setText("");
			this.registerThread.activity.RegisterPasswordAgainEdit.setText("");
		} else if (this.ret == 140) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error5"));
			this.registerThread.activity.RegisterVerifyCodeEdit.requestFocus();
		} else {
			this.registerThread.activity.showDialog(5);
		}
		// Every failure fetches a new captcha, and for any code but -1 the typed captcha is also
		// cleared.
		this.registerThread.activity.refreshVerifyImage();
		if (this.ret != -1) {
			this.registerThread.activity.RegisterVerifyCodeEdit.setText("");
			this.registerThread.activity.onResume();
		}
	}
}
}

/**
 * Asks again for the verification mail of the account in username and password, from dialog 2; ret
 * 0 shows dialog 3, anything else dialog 4.
 */
static class ResendVerifyThread extends Thread {
	final PsLoginActivity activity;

	ResendVerifyThread(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.getVerifyInfo(this.activity, this.activity.username,
				this.activity.password);
		if (!this.activity.mDeadFlag && this.activity.processDialog != null) {
			this.activity.processDialog.dismiss();
			this.activity.processDialog = null;
		}
		// Posted even after destroy; the runnables check mDeadFlag before showing a dialog.
		if (ret != 0)
			this.activity.runOnUiThread(new VerifyFailedRunnable(this));
		else
			this.activity.runOnUiThread(new VerifySentRunnable(this));
	}

static class VerifyFailedRunnable implements Runnable {
	final ResendVerifyThread verifyThread;

	VerifyFailedRunnable(ResendVerifyThread verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		if (!this.verifyThread.activity.mDeadFlag)
			this.verifyThread.activity.showDialog(4);
	}
}

static class VerifySentRunnable implements Runnable {
	final ResendVerifyThread verifyThread;

	VerifySentRunnable(ResendVerifyThread verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		if (!this.verifyThread.activity.mDeadFlag)
			this.verifyThread.activity.showDialog(3);
	}
}
}

/**
 * Started by mHandler message 0 after a registration. It makes the same request as
 * ResendVerifyThread, but reports through dialogs 6 and 7 and posts nothing once the screen is
 * destroyed.
 */
static class RegisterVerifyThread extends Thread {
	final PsLoginActivity activity;

	RegisterVerifyThread(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.getVerifyInfo(this.activity, this.activity.username,
				this.activity.password);
		if (!this.activity.mDeadFlag) {
			if (this.activity.processDialog != null) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
			if (ret == 0)
				this.activity.runOnUiThread(new VerifySentRunnable(this));
			else
				this.activity.runOnUiThread(new VerifyFailedRunnable(this));
		}
	}

static class VerifySentRunnable implements Runnable {
	final RegisterVerifyThread verifyThread;

	VerifySentRunnable(RegisterVerifyThread verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		this.verifyThread.activity.showDialog(6);
	}
}

static class VerifyFailedRunnable implements Runnable {
	final RegisterVerifyThread verifyThread;

	VerifyFailedRunnable(RegisterVerifyThread verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		this.verifyThread.activity.showDialog(7);
	}
}
}

/**
 * Receives the Weibo authorization: cancel and error show a toast and count a failed Weibo
 * sign-in, and a complete reply with a valid session continues in weiboSsoLogin.
 */
class AuthDialogListener implements WeiboAuthListener {
	final PsLoginActivity activity;

	AuthDialogListener() {
		this.activity = PsLoginActivity.this;
	}

	@Override
	public void onCancel() {
		String msg = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_cancel"));
		Toast.makeText(this.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		// As on the other failure paths here, the toast text is also recorded as the event's error
		// label.
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + msg, null, 0);
	}

	@Override
	public void onComplete(Bundle values)

	{
		Log.i("jdoe", "weibo AuthDialogListener");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String userid = values.getString("uid");
		String username = values.getString("username");

		// Only whether a token is present is logged, not its value.
		Log.d("jdoe", " weibo :  access_token = " + (token == null ? "null" : "***"));
		Log.d("jdoe", " weibo :  userid = " + userid);
		Log.d("jdoe", " weibo :  username = " + username);

		Oauth2AccessToken oauthToken = new Oauth2AccessToken(token, expires_in);
		// A reply whose token session is not valid ends in the else branch with the token-timeout
		// message.
		if (oauthToken.isSessionValid()) {
			this.activity.weiboSsoLogin(oauthToken, userid, username);
		} else {
			String msg = this.activity.getResources()
					.getString(PsLoginActivity.getIdentifier(this.activity, "string", "third_token_time_out"));
			String error = this.activity.getResources()
					.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error")) + msg;
			Toast.makeText(this.activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + msg, null, 0);
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
		String error = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error"))
				+ e.getMessage();
		Toast.makeText(this.activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + e.getMessage(), null, 0);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		String error = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error"))
				+ e.getMessage();
		Toast.makeText(this.activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + e.getMessage(), null, 0);
	}
}

/**
 * Exchanges the Weibo token for an account sign-in off the main thread, then sorts the reply on
 * the main thread by its code.
 */
class WeiboSsoLoginTask extends AsyncTask<Void, Void, LoginResultInfo> {
	private String userid = null;
	String username = null;
	private Oauth2AccessToken accessToken = null;
	private WeiboInfo winfo = null;

	final PsLoginActivity activity;

	public WeiboSsoLoginTask(String userid,
			String username, Oauth2AccessToken accessToken, WeiboInfo winfo) {
		this.activity = PsLoginActivity.this;

		this.userid = userid;
		this.username = username;
		this.accessToken = accessToken;
		this.winfo = winfo;
	}

	@Override
	protected LoginResultInfo doInBackground(Void... params) {
		// Sends the Weibo user name, token and app key, with the provider name.
		return LenovoIDSdkInnerService.thirdSsoLogin(this.activity, this.username, this.accessToken.getToken(),
				this.activity.CONSUMER_WEIBO_KEY, "sina");
	}

	@Override
	protected void onPostExecute(LoginResultInfo result) {
		Log.i("jdoe", "WeiboSsoLoginTask");
		String str = result.getResultData();
		Log.d("PsLoginActivity", " result === " + str);
		// A reply starting with USS, in any case, is an error code; anything else counts as a
		// signed-in result. Example: USS-0105 shows login error 3.
		if ((str != null) && (str.substring(0, 3).equalsIgnoreCase("USS"))) {
			// The three binding codes are not counted as failures, since they go on to the binding
			// screen.
			if ((!str.equalsIgnoreCase("USS-0211")) && (!str.equalsIgnoreCase("USS-0213"))
					&& (!str.equalsIgnoreCase("USS-0212"))) {
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
				AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + str, null, 0);
			}
			if (str.equalsIgnoreCase("USS-0111")) {
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error8"));
			} else if (str.equalsIgnoreCase("USS-0105"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error3"));
			else if (str.equalsIgnoreCase("USS-0135"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error10"));
			else if (str.equalsIgnoreCase("USS-0210"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error11"));
			else if (str.equalsIgnoreCase("USS-0220"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error12"));
			else if ((str.equalsIgnoreCase("USS-0211")) || (str.equalsIgnoreCase("USS-0213"))
					|| (str.equalsIgnoreCase("USS-0212"))) {
				Log.i("jdoe", "[AccountBindingActivity]__________-------------------____________---------------");
				// Codes 0211, 0212 and 0213 open AccountBindingActivity with the Weibo identity
				// and realm; existed is 1 only for 0212, and the result returns with request code
				// 7.
				Intent intent = new Intent(this.activity, AccountBindingActivity.class);
				intent.putExtra("accesstoken", this.accessToken.getToken());
				intent.putExtra("un", this.username);
				intent.putExtra("email", this.username);
				if (str.equalsIgnoreCase("USS-0212")) {
					intent.putExtra("existed", "1");
				} else
					intent.putExtra("existed", "0");
				intent.putExtra("name", "sina");
				intent.putExtra("tid", this.userid);
				intent.putExtra("screenname", this.winfo.getScrrenName());
				intent.putExtra("profileimageurl", this.winfo.getProfileImageUrl());
				intent.putExtra("appkey", this.activity.CONSUMER_WEIBO_KEY);
				intent.putExtra("sso", true);
				intent.putExtra("rid", PsLoginActivity.rid);
				this.activity.startActivityForResult(intent, 7);
			} else {
				// Codes without a string of their own are shown raw after a generic prefix, as
				// USS-0999 would be.
				PsLoginActivity
						.showErrorText(this.activity,
								this.activity.getResources()
										.getString(PsLoginActivity.getIdentifier(this.activity, "string",
												"lenovouser_login_error20"))
										+ str);
			}

			// Every error path, the binding one included, dismisses the progress dialog here
			// unless the screen is destroyed.
			if ((!this.activity.mDeadFlag) && (this.activity.processDialog != null)) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
			// Error paths return here, so the success event below is not recorded.
			return;
		} else {
			Toast toast = Toast.makeText(this.activity, "", Toast.LENGTH_LONG);
			// With a realm, StDataThread fetches its token, closes the screen and dismisses the
			// dialog itself.
			if (PsLoginActivity.rid != null) {
				new StDataThread(this, result).start();
			} else {
				LenovoIDSdkInnerDataCatche.setCommenData(this.activity, "UserName", result.getUsername());
				Intent intent = new Intent(this.activity, MyAccountActivity.class);
				// REORDER_TO_FRONT brings an existing MyAccountActivity forward instead of
				// starting a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("account", result.getUsername());
				this.activity.startActivity(intent);
				this.activity.finish();
				// setText(int) takes the string resource id; the toast is shown after finish is
				// called, which does not stop this method.
				toast.setText(PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_text7"));
				toast.show();
				if ((!this.activity.mDeadFlag) && (this.activity.processDialog != null)) {
					this.activity.processDialog.dismiss();
					this.activity.processDialog = null;
				}
			}
		}

		// Recorded on both success paths; on the realm path StDataThread may still be running.
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_s", result.getUsername(), 0);
	}

	/**
	 * With a realm to sign in for: fetches the realm's token for the account that signed in
	 * through Weibo and hands it on, as LoginThread does for a password sign-in.
	 */
	class StDataThread extends Thread {
		private final WeiboSsoLoginTask task;
		private final LoginResultInfo result;

		StDataThread(WeiboSsoLoginTask task, LoginResultInfo result) {
			this.task = task;
			this.result = result;
		}

		@Override
		public void run() {
			PsLoginActivity activity = this.task.activity;
			LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName", this.result.getUsername());
			String stData = LenovoIDSdkInnerService.getStData(activity, PsLoginActivity.rid, this.result.getUsername());
			// A token not starting with USS counts as success and sets mRequestNewAccount, which
			// finishLogin reports; a USS code is handed on as the error.
			if (!stData.substring(0, 3).equalsIgnoreCase("USS")) {
				activity.mRequestNewAccount = true;
			}
			// This also closes the screen, and its onDestroy then finds mListener already null.
			activity.finishLogin(true, stData);
			if ((!activity.mDeadFlag) && (activity.processDialog != null)) {
				activity.processDialog.dismiss();
				activity.processDialog = null;
			}
		}
	}
}
}
