/*
 * Changes an email address on the server, either for the signed-in user or for another account, as
 * chosen by the required "mailFlag" extra. With "mail" the user types their own password and the
 * request is made for the session user. With "othermail" the password row is hidden, and the
 * session password is sent for the account named in the "accountName" extra. onClick validates the
 * input and sends the request, onMessageSent shows the loading dialog, and onMessageReply either
 * shows an error toast or returns the new email to the caller with RESULT_OK.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.view.EmailView;

public class SettingAcountModifyEmailActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {
	private Button confirmButton;
	private RelativeLayout passwordLayout;
	private RelativeLayout emailLayout;
	private EmailView emailInput;
	private EditText passwordInput;
	ImageView deletePasswordButton;
	private AutoCompleteAdapter suggestAdapter;
	private TextView modifyEmailText;
	private CircleProgressDialog loadingDialog;
	private SoapRequestTask requestTask;
	private TextWatcher textWatcher = new PasswordTextWatcher(this);
	String email;
	String password;
	/**
	 * Either "mail" or "othermail"; with any other value onClick sends no request.
	 */
	String mailFlag;
	String accountName;
	private TextView passwordPromptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_account_modify_email);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		setupTitleBar(getString(R.string.setting_modify_email),
				R.drawable.back_button_selector, 0);
		initViews();
	}

	protected void initViews() {
		confirmButton = (Button) this.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		emailLayout = (RelativeLayout) this
				.findViewById(R.id.setting_account_email_layout);
		passwordLayout = (RelativeLayout) this
				.findViewById(R.id.setting_account_password_layout);
		modifyEmailText = (TextView) this
				.findViewById(R.id.setting_modify_email_text);
		emailInput = (EmailView) this
				.findViewById(R.id.setting_account_email_input);
		passwordInput = (EditText) this
				.findViewById(R.id.setting_account_password_input);
		passwordPromptText = (TextView)
				this.findViewById(R.id.setting_account_password_prompt);
		deletePasswordButton = (ImageView) this
				.findViewById(R.id.delete_password);
		deletePasswordButton.setOnClickListener(this);

		passwordInput.addTextChangedListener(textWatcher);

		Resources res = getResources();
		TextView emailPromptView = (TextView) findViewById(R.id.setting_account_email_prompt);
		
		TextPaint paint = emailPromptView.getPaint();
		float textWidth = paint.measureText(getString(R.string.email));
		// The prompt width is the measured "email" label plus padding on both sides; for example,
		// 60 px of text with 10 px padding gives 60 + 2 * 10 = 80.
		int promptWidth = (int) (textWidth + res
				.getDimensionPixelSize(R.dimen.common_text_padding) * 2);
		// The drop-down spans the screen width less the login margin on each side; for example,
		// 1080 - 2 * 40 = 1000 px.
		int dropDownWidth = ((BeaconApplication) getApplication())
				.getScreenWidth()
				- res.getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;

		suggestAdapter = new AutoCompleteAdapter(this, res.getDimensionPixelSize(R.dimen.common_content_margin) + promptWidth);
		emailInput.setAdapter(suggestAdapter);
		// shift the suggestion list left so it starts under the prompt text
		emailInput.setDropDownHorizontalOffset(0 - promptWidth - 2);
		emailInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
		emailInput.setDropDownWidth(dropDownWidth);

		Intent intent = getIntent();
		mailFlag = intent.getStringExtra("mailFlag");
		// mailFlag must be present, since calling equals on a null string throws here.
		if (mailFlag.equals("othermail")) {
			passwordLayout.setVisibility(View.GONE);
			accountName = intent.getStringExtra("accountName");
			modifyEmailText.setVisibility(View.GONE);
			passwordInput.setHint(getString(R.string.setting_account_admin_password_prompt));
		}
		loadingDialog = CircleProgressDialog.createCircleProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.confirm_button:
			// Only the "mail" path needs a typed password; for "othermail" the row is hidden and
			// this check is skipped.
			if (mailFlag.equals("mail") && passwordInput.getText().toString().equals("")) {
				passwordInput.requestFocus();
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				passwordLayout.startAnimation(shake);
				
				return;
			} if (emailInput.getText().toString().trim().equals("")) {
				emailInput.requestFocus();
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				emailLayout.startAnimation(shake);
				
				return;
			}
			// The password is taken as typed, without trimming, while the email is trimmed.
			password = passwordInput.getText().toString();
			email = emailInput.getText().toString().trim();

			// The format is checked locally with TextUtil.isEmail before any request is made; a
			// bad address only shows a toast.
			if (!TextUtil.isEmail(email)) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.odm_error_Email_format_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (mailFlag.equals("mail")) {
				// The dialog is made non-cancellable before sending, and onMessageSent then shows
				// it.
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage(getString(R.string.proccess_wait));
				requestTask = ServiceRequestFactory.getInstance()
						.userPropertySet(SessionState.getUserName(),
								"Email", email, password, this);
			} else if (mailFlag.equals("othermail")) {
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage(getString(R.string.proccess_wait));
				// For another account the admin's session password is sent instead of the input
				// box's text.
				requestTask = ServiceRequestFactory
						.getInstance()
						.userPropertySet(accountName, "Email", email,
								SessionState.getPassword(), this);
			}
			break;
		case R.id.delete_password:
			passwordInput.setText("");
			break;
		case R.id.left_button:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onMessageSent(int messageType) {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageFailed(int messageType) {
	}

	@Override
	public void onMessageReply(int messageType, int resultCode, String result) {
		// A resultCode of -1 is treated as a network error, and only a toast is shown.
		if (resultCode == -1) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = null;
			switch (messageType) {
			// Only message type 10 is handled. Each of "9991" to "9999" maps to a toast, and any
			// other result string is taken as success.
			case 10:
				if (result.equalsIgnoreCase("9991")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_cannot_modify_admin_permission),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9992")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_password_error),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9993")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_password_format_not_correct),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9994")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_group_name_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9995")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9996")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_language_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9997")) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_group_name_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9998")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_Email_format_error),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("9999")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				} else {
					// Puts the new email into the launching Intent;
					// SettingAcountMangeOtherAcountActivity reads this "email" extra under request
					// code 5.
					intent = getIntent();
					intent.putExtra("email", email);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
		// Dismissed after every reply, whether it is an error or a success.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity's window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// A pending or running request is cancelled. A finished task is left alone.
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
		}

		super.onDestroy();
	}
}
