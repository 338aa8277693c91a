/*
 * Collects a new account's name, password, optional email and permission, checks them locally and
 * creates the account through two chained service requests. A confirm tap sends userAdd. A "0000"
 * reply for 6 sends userActiveSet for the same accountName, and a "0000" reply for 8 returns
 * RESULT_OK and finishes; every other known code shows its own message and keeps the screen open.
 * The permission comes back from a selection screen through onActivityResult. The password field
 * shows a help popup while focused, and that popup is sized once from paginated text.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.TextPaginator;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.view.EmailView;

public class SettingAccountAddAccountActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
		RequestListener {

	private Button confirmButton;
	private RelativeLayout nameLayout, passwordLayout, emailLayout,
			authorityLayout;
	private EditText nameInput, passwordInput;
	private EmailView emailInput;
	private TextView authorityText;
	private ToggleButton showPassword;
	private CircleProgressDialog loadingDialog;
	/**
	 * Latest request sent. It is reassigned when the activation request is chained, so onDestroy
	 * cancels whichever request is current.
	 */
	private SoapRequestTask registerTask;

	private AutoCompleteAdapter emailAdapter;

	PopupWindow promptPopup;
	/**
	 * Permission sent with userAdd. It starts as "user" to match the label set in initViews and is
	 * replaced by the selection screen's result.
	 */
	String permission = "user";
	/**
	 * Set from the name field on each confirm tap and reused by the activation request after a
	 * "0000" reply.
	 */
	String accountName = "";
	
	/**
	 * Vertical popup offset, computed once together with the popup and reused on every later show.
	 */
	private int promptYOffset = 0;

	private Handler handler = new AddAccountHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// applies the title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_account_add_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		setupTitleBar(getString(R.string.add_account),
				R.drawable.back_button_selector, 0);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// The popup and dialog are closed first, and a request that has not finished is cancelled.
		dismissPasswordPrompt();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (registerTask != null
				&& registerTask.getStatus() != AsyncTask.Status.FINISHED) {
			registerTask.cancel(true);
		}
		super.onDestroy();
	}

	protected void initViews() {
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);

		nameLayout = (RelativeLayout) findViewById(R.id.add_account_name_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.add_account_password_layout);
		emailLayout = (RelativeLayout) findViewById(R.id.add_account_email_layout);
		authorityLayout = (RelativeLayout) findViewById(R.id.add_account_authority_layout);
		authorityLayout.setOnClickListener(this);

		nameInput = (EditText) findViewById(R.id.add_account_name_prompt_input);
		passwordInput = (EditText) findViewById(R.id.add_account_password_input);
		passwordInput.setOnFocusChangeListener(this);
		passwordInput.addTextChangedListener(this);

		emailInput = (EmailView) findViewById(R.id.add_account_email_input);

		authorityText = (TextView) findViewById(R.id.add_account_authority_info);

		showPassword = (ToggleButton) findViewById(R.id.show_password);
		showPassword.setOnClickListener(this);

		authorityText.setText(R.string.user);

		Resources res = getResources();
		TextView emailPrompt = (TextView) findViewById(R.id.add_account_email_prompt);
		// Label width is the measured text of the email label plus padding on both sides. It sets
		// both the adapter's indent and the drop-down's left shift.
		int promptWidth = (int) (emailPrompt.getPaint().measureText(
				getString(R.string.email)) + res
				.getDimensionPixelSize(R.dimen.common_text_padding) * 2);
		// The drop-down spans the screen minus the edit margin on each side; for example, a 720 px
		// screen with a 40 px margin gives 640 px.
		int dropDownWidth = ((BeaconApplication) getApplication())
				.getScreenWidth()
				- res.getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;

		emailAdapter = new AutoCompleteAdapter(this,
				res.getDimensionPixelSize(R.dimen.common_content_margin)
						+ promptWidth);
		emailInput.setAdapter(emailAdapter);
		// shift the drop-down left so it lines up under the email label
		emailInput.setDropDownHorizontalOffset(-promptWidth - 2);
		emailInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
		emailInput.setDropDownWidth(dropDownWidth);
		
		// Created here, but it only gets its message and becomes non-cancelable when a confirm tap
		// sends a request.
		loadingDialog = CircleProgressDialog.createCircleProgressDialog(this);
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	public void dismissPasswordPrompt() {
		if (promptPopup != null) {
			if (promptPopup.isShowing()) {
				promptPopup.dismiss();
			}
		}
	}

	/**
	 * Builds the popup on the first call only, so its size and offset come from that first call
	 * and later calls just show it again.
	 */
	private void showPasswordPrompt() {
		int margin = this.getResources().getDimensionPixelOffset(
				R.dimen.common_single_edit_height);
		if (promptPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View promptView = inflater.inflate(R.layout.password_prompt, null);

			TextView prompt = (TextView) promptView
					.findViewById(R.id.password_prompt_text);

			int maskWidth = ((BeaconApplication) getApplication()).getScreenWidth();
			// Popup width is the screen minus both edit margins and 4 px. Text width then also
			// removes both text paddings and the close button's width.
			int promptWidth = maskWidth
					- getResources().getDimensionPixelOffset(
							R.dimen.login_edit_margin_left) * 2 - 4;
			int textWidth = promptWidth
					- getResources().getDimensionPixelOffset(
							R.dimen.common_text_padding) * 2
					- getResources().getDimensionPixelOffset(
							R.dimen.password_prompt_close_width);

			// Fixed page height given to the paginator; only page 1 of the paginated help text is
			// shown.
			int maskHeight = 300;
			TextPaginator mPaginator = new TextPaginator(prompt.getPaint(),
					textWidth, maskHeight);
			mPaginator.setLineHeight(prompt.getLineHeight());
			mPaginator
					.setContent(".blockleft{ display:block }.blockcenter{ display:block;text-align:center }.inlineimg{ display:inline }.floatright{ float:right }.floatleft{ float:left }");
			mPaginator.paginate(getString(R.string.password_prompt_info));

			prompt.setText(mPaginator.getPage(1).getText());

			ImageButton promptClose = (ImageButton) promptView
					.findViewById(R.id.password_prompt_close);
			promptClose.setOnClickListener(new PasswordPromptCloseListener(this));

			// Height is every line plus the gaps between lines, plus the top margin and padding.
			// For example, 3 lines of 30 px with 4 px of extra spacing give 90 + 8 = 98 px before
			// margin and padding.
			int popHeight = (int) (prompt.getLineHeight()
					* mPaginator.getLineCount()
					+ prompt.getLineSpacingExtra()
					* (mPaginator.getLineCount() - 1)
					+ getResources().getDimensionPixelOffset(
							R.dimen.password_prompt_marginT) + getResources()
					.getDimensionPixelOffset(R.dimen.password_prompt_padding));
			// negative offset places the popup above the password field
			promptYOffset = -(margin + popHeight);

			promptPopup = new PopupWindow(promptView, promptWidth, popHeight,
					false);
		}

		// The popup is not shown once the activity is finishing. update applies the popup's size
		// and position after it is shown.
		if (!isFinishing()) {
			promptPopup.showAsDropDown(passwordLayout, 0, promptYOffset);
			promptPopup.update();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A confirm tap with an empty password requests focus here, which also opens the help
		// popup.
		if (hasFocus) {
			showPasswordPrompt();
		} else {
			if (promptPopup != null) {
				if (promptPopup.isShowing()) {
					promptPopup.dismiss();
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			// Request 3 is the permission screen. Only "admin" and "user" change the label, but
			// any returned value replaces permission.
			case 3:
				permission = intent.getStringExtra("permission");
				if ("admin".equals(permission)) {
					authorityText.setText(R.string.administrator);
				} else if ("user".equals(permission)) {
					authorityText.setText(R.string.user);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onMessageSent(int messageId) {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageReply(int messageId, int resultCode,
			final String response) {
		// -1 means the request failed on the network side
		if (resultCode == -1) {
			// On network failure only a toast appears, and the inputs stay filled for another try.
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT)
					.show();

		} else {
			switch (messageId) {
			case 6:

				// Success does not finish yet. It chains the activation request with "1" for the
				// same name and stores it in registerTask.
				if ("0000".equals(response)) {
					registerTask = ServiceRequestFactory.getInstance()
							.userActiveSet(accountName, "1", this);
				} else if ("9991".equals(response)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_add_user_default_folder_fail),
							Toast.LENGTH_SHORT).show();
				} else if ("9992".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_add_user_account_fail),
							Toast.LENGTH_SHORT).show();
				} else if ("9993".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_over_limit),
							Toast.LENGTH_SHORT).show();
				} else if ("9994".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_username_format_error),
							Toast.LENGTH_SHORT).show();
				} else if ("9995".equals(response)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_group_name_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if ("9996".equals(response)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_user_already_exist),
							Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_Email_format_error),
							Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(response)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_password_format_not_correct),
							Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				// Success returns RESULT_OK with the launching intent and finishes. The management
				// screen reloads its list on RESULT_OK for request 13.
				if ("0000".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.add_account_success),
							Toast.LENGTH_SHORT).show();
					SettingAccountAddAccountActivity.this.setResult(RESULT_OK,
							getIntent());
					finish();
				} else if ("9997".equals(response)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.odm_error_property_format_not_correct),
							Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_user_not_exist),
							Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(response)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.odm_error_access_deny),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		// The dialog is dismissed after every reply, including the reply that has just sent the
		// activation request.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onMessageFailed(int messageId) {
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.confirm_button:
			accountName = nameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();

			String email = emailInput.getText().toString().trim();
			Animation animation;
			// Both empty checks run, so both rows can shake. When both fields are empty, the
			// password field takes focus last.
			if (accountName.equals("")) {
				nameInput.requestFocus();
				animation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				nameLayout.startAnimation(animation);
			}

			if (password.equals("")) {
				passwordInput.requestFocus();
				animation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				passwordLayout.startAnimation(animation);
			}
			if (!accountName.equals("") && !password.equals("")) {
				// Checks run in order and stop at the first failure: a length under 5 (for example
				// "abcd"), then the name rule, then the password rule. Email is checked only when
				// entered, so an empty email is sent as it is.
				if (password.length() < 5) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_error_too_simple),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtil.isValidName(accountName)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.account_name_error_letters_and_numbers__info),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtil.isUsername(password)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_error_letters_and_numbers_info),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!email.equals("")) {
					if (!TextUtil.isEmail(email)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.odm_error_Email_format_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The dialog cannot be cancelled while the add request runs.
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage(getString(R.string.proccess_wait));
				registerTask = ServiceRequestFactory.getInstance().userAdd(
						accountName, password, email, permission, this);
			}
			break;
		case R.id.add_account_authority_layout:
			intent.setClass(SettingAccountAddAccountActivity.this,
					SettingAccountSelectPermissionActivity.class);
			// Passes the current permission along; request 3 brings the selection back.
			intent.putExtra("permissionFlag", "newpermission");
			intent.putExtra("newAccountPermission", permission);
			startActivityForResult(intent, 3);
			break;
		case R.id.show_password:
			// Rebuilds the input type from the toggle state, then puts the cursor back at the end
			// of the text.
			int inputType = InputType.TYPE_CLASS_TEXT;
			inputType |= showPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					: InputType.TYPE_TEXT_VARIATION_PASSWORD;
			passwordInput.setInputType(inputType);
			passwordInput.setSelection(passwordInput.getText().toString()
					.length());
			break;
		default:
			break;
		}
	}
}
