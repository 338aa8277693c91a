/*
 * Drives the registration page. init inflates the layout and wires the controls back to this view,
 * onResume requests a verification image, and a tap on the register button validates the fields
 * before sending the register request. Replies arrive in onMessageReply keyed by message id: 68
 * carries the verification image, 69 a register status, and 3 a status whose 0000 hands the email
 * to the listener. On a 0000 for 69, the email and password stored at click time are passed on to
 * lenovoSet. One shared waitDialog is opened by onMessageSent for every request except 68, and the
 * reply branches close it.
 */
package com.lenovo.homecloud.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.homecloud.AutoCompleteAdapter;
import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.display.TextPaginator;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.pv.util.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * Registration page. It collects an account (email or phone), a password and an image verification
 * code, then sends the register request. Replies come back through RequestListener, keyed by
 * message id. A successful sign-in hands the email to the OnTextSelectedListener.
 */
public class RegisterView extends BasePageView implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, RequestListener {

	/**
	 * Text read from the code field on each register click and sent with the register request.
	 */
	private String verificationCode;

	/**
	 * The pending verification-image request. The 68 reply resets it to null, and onPause cancels
	 * it if it is still running.
	 */
	private SoapRequestTask verificationTask;

	/**
	 * Receives the email after a 0000 reply to message 3. Every use checks it for null.
	 */
	private OnTextSelectedListener listener;
	/**
	 * Told to flip with direction 1 from 0 to 90 when the user picks the existing-account link.
	 * May be null.
	 */
	private FlipCallback flipListener;

	private EditText verificationInput;
	private ImageView verificationImage;
	private ProgressBar verificationProgress;
	private TextView refreshButton;

	private Button registerButton;

	private EmailView emailInput;
	private EditText passwordInput;
	private ToggleButton showPasswordToggle;
	private CheckBox agreeCheckBox;

	private RelativeLayout otherArea;

	private TextView existingLoginView;
	private TextView termsView;
	private TextView idPromptText;
	private TextView passwordPromptText;

	private RelativeLayout idLayout, passwordLayout;

	/**
	 * Computed once, when the popup is first built, and reused by every later showAsDropDown call.
	 */
	private int promptYOffset = 0;

	/**
	 * Package-private because PasswordPromptCloseListener reads and dismisses it directly. It
	 * stays null until the password field first gains focus.
	 */
	PopupWindow passwordPrompt;
	/**
	 * Screen width minus twice login_edit_margin_left, for example 1080 − 2×40 = 1000 px. It sets
	 * the email drop-down width, the popup width and the text wrap width.
	 */
	private int promptWidth;

	/**
	 * Overwritten on each register click and by setEmail. The follow-up lenovoSet call and the
	 * listener both read it later.
	 */
	private String email;
	/**
	 * Captured on the register click so the 0000 branch of message 69 can pass it to lenovoSet
	 * without rereading the field.
	 */
	private String password;

	private Dialog termsDialog;

	private AutoCompleteAdapter emailAdapter;

	private CircleProgressDialog waitDialog;

	/**
	 * WeakHandler reaches this view only through a weak reference. A message with what 0 dismisses
	 * the password prompt.
	 */
	private Handler handler = new WeakHandler(this);

	public RegisterView(Context context, OnTextSelectedListener listener,
						FlipCallback flipListener) {
		// Both callbacks are stored before init runs, so every listener wired there can already
		// reach them.
		super(context);
		this.listener = listener;
		this.flipListener = flipListener;
		init();
	}

	@Override
	protected void init() {
		// The layout is inflated with this view as root, so its children become children of this
		// view and every findViewById below depends on this step coming first.
		super.init();

		LayoutInflater.from(getContext()).inflate(
				R.layout.lenovo_id_register_page, this);

		idLayout = (RelativeLayout) findViewById(R.id.lenovo_id_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.lenovo_password_layout);

		emailInput = (EmailView) findViewById(R.id.lenovo_id_input);
		passwordInput = (EditText) findViewById(R.id.lenovo_password_input);
		passwordPromptText = (TextView) findViewById(R.id.lenovo_password_prompt);

		registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);

		showPasswordToggle = (ToggleButton) findViewById(R.id.show_password);
		showPasswordToggle.setOnClickListener(this);

		verificationInput = (EditText) findViewById(R.id.verification_edit);
		verificationImage = (ImageView) findViewById(R.id.verification_img);
		verificationImage.setOnClickListener(this);
		verificationProgress = (ProgressBar) findViewById(R.id.verification_progress);
		refreshButton = (TextView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);

		passwordInput.setOnFocusChangeListener(this);
		passwordInput.addTextChangedListener(this);

		otherArea = (RelativeLayout) findViewById(R.id.other_area);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree);
		existingLoginView = (TextView) findViewById(R.id.using_existing_id_login);
		existingLoginView.setOnClickListener(this);
		termsView = (TextView) findViewById(R.id.terms_of_service);
		termsView.setOnClickListener(this);

		idPromptText = (TextView) findViewById(R.id.lenovo_id_prompt);
		Resources res = getContext().getResources();
		int padding = res.getDimensionPixelSize(R.dimen.common_text_padding);
		// Both labels get the width of the measured password_prompt text plus padding plus 4 px,
		// so the two input fields start at the same x. For example, 60 px of text with 10 px
		// padding gives 74 px.
		int idTextWidth = (int) (idPromptText.getPaint().measureText(
				getContext().getString(R.string.password_prompt))
				+ padding + 4);
		idPromptText.getLayoutParams().width = idTextWidth;
		passwordPromptText.getLayoutParams().width = idTextWidth;

		promptWidth = ((BeaconApplication) getContext().getApplicationContext())
				.getScreenWidth() - (res.getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2);

		// The negative horizontal offset moves the suggestion drop-down left by the label width
		// plus one padding, for example −84 px with the numbers above. Its width is then
		// promptWidth.
		emailAdapter = new AutoCompleteAdapter(getContext(), idTextWidth + padding * 2);
		emailInput.setAdapter(emailAdapter);
		emailInput.setDropDownHorizontalOffset(-idTextWidth - padding);
		emailInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
		emailInput.setDropDownWidth(promptWidth);
	}

	private void showTermsDialog() {
		// A new Dialog is created on every call and replaces termsDialog. Its button is routed to
		// onClick as dialog_button, which closes the dialog and ticks the agree box.
		termsDialog = new Dialog(getContext(), R.style.common_dialog_style);
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.terms_of_service_dialog_view, null);
		termsDialog.setContentView(v);
		v.findViewById(R.id.dialog_button).setOnClickListener(this);

		termsDialog.show();
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only the input that currently has focus gets its keyboard hidden, using that input's own
		// window token. If none is focused, nothing happens.
		if (emailInput.isFocused()) {
			inputManager.hideSoftInputFromWindow(emailInput.getWindowToken(),
					0);
		}
		if (passwordInput.isFocused()) {
			inputManager.hideSoftInputFromWindow(
					passwordInput.getWindowToken(), 0);
		}
		if (verificationInput.isFocused()) {
			inputManager.hideSoftInputFromWindow(
					verificationInput.getWindowToken(), 0);
		}
	}

	/**
	 * These three TextWatcher callbacks are registered on the password input in init, but all of
	 * them are empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onMessageSent(int messageId) {
		// Every request except 68, the image fetch, opens the shared progress dialog; the image
		// fetch shows its own progress bar instead. The isShowing check means a request sent while
		// the dialog is already up reuses it rather than opening a second one.
		if (messageId != 68 && (waitDialog == null || !waitDialog.isShowing())) {
			waitDialog = CircleProgressDialog
					.showProgressDialog(
							getContext(),
							getContext().getText(
									R.string.proccess_wait));
		}
	}

	@Override
	public void onMessageReply(int messageID, int errorCode, String result) {

		// Only ids 3, 68 and 69 are handled; any other id is ignored. For 3 and 69, result is a
		// four-character status code; for 68 it is a Base64 payload.
		switch (messageID) {
		case 3: // signin
			// A network error, −1, is announced first. result is still matched afterwards, and the
			// dialog is dismissed again at the end whatever the outcome.
			if (errorCode == -1) {
				Toast.makeText(getContext().getApplicationContext(),
						getContext().getString(R.string.error_network),
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}
			// On 0000 the keyboard is closed and the email stored at click time goes to the
			// listener. Each 999x code has its own toast, except 9995, which shows the raw code.
			if ("0000".equals(result)) {
				hideKeyboard();
				if (listener != null) {
					listener.onTextSelected(email);
				}
			} else if ("9995".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						"9995",
						Toast.LENGTH_SHORT).show();
			} else if ("9996".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_not_connect_internet,
						Toast.LENGTH_SHORT).show();
			} else if ("9997".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovoid_not_exist,
						Toast.LENGTH_SHORT).show();
			} else if ("9998".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_password_error,
						Toast.LENGTH_SHORT).show();
			} else if ("9999".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_access_deny,
						Toast.LENGTH_SHORT).show();
			}
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			break;
		case 68: // getVerificationImg
			// Clearing the task first lets onPause skip cancelling a request that has already
			// answered.
			verificationTask = null;
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			// On a transport failure the progress bar is swapped for the refresh link so the user
			// can ask again.
			if (errorCode == -1) {
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				Toast.makeText(getContext().getApplicationContext(),
						R.string.get_verification_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The payload is decoded once and also read as UTF-8 text. This lets the checks below
			// match a status code whether it arrives Base64-encoded or as plain text in result.
			byte[] bitmap = Base64.decode(result, Base64.DEFAULT);
			String error = "";
			try {
				error = new String(bitmap, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 9996 opens a network alert dialog, and 9997 to 9999 show the same failure toast.
			// Each of these branches hides the progress bar and shows the refresh link.
			if ("9996".equals(error) || "9996".equals(result)) {
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				NotificationDialogHelper dialog = new NotificationDialogHelper(
						getContext(), R.string.init_alert,
						R.string.lenovo_id_bind_network_error, R.string.i_see);
				try {
					dialog.showDefault();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("9997".equals(error) || "9997".equals(result)) {
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				Toast.makeText(getContext().getApplicationContext(),
						R.string.get_verification_fail,
						Toast.LENGTH_SHORT).show();
			} else if ("9998".equals(error) || "9998".equals(result)) {
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				Toast.makeText(getContext().getApplicationContext(),
						R.string.get_verification_fail,
						Toast.LENGTH_SHORT).show();
			} else if ("9999".equals(error) || "9999".equals(result)) {
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				Toast.makeText(getContext().getApplicationContext(),
						R.string.get_verification_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				// Any other payload is treated as image bytes, and the refresh link stays hidden.
				// decodeByteArray returns null for bytes it cannot decode, which leaves the
				// ImageView empty.
				verificationProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				Bitmap bm = BitmapFactory.decodeByteArray(bitmap, 0,
						bitmap.length);
				verificationImage.setImageBitmap(bm);
			}
			break;
		case 69:
			// As in case 3, errorCode −1 is reported first, and result is still matched below.
			if (errorCode == -1) {
				Toast.makeText(getContext().getApplicationContext(),
						getContext().getString(R.string.error_network),
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}
			// On 0000 the stored email and password go straight to lenovoSet with this view as
			// listener. The wait dialog is deliberately left showing for that request.
			if ("0000".equals(result)) {
				ServiceRequestFactory.getInstance().lenovoSet(email, password,
						false, this);

			} else if ("0100".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0100,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0103".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovoid_not_exist,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0104".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovoid_exist, Toast.LENGTH_SHORT)
						.show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0105".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0105,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0107".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0107,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0111".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0111,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0120".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0120,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0121".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0121,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0123".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0123,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0135".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0135,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0135".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0135,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0150".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0150,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0161".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0161,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0162".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0162,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0170".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_password_error,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0180".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0180,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0190".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0190,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0404".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0404,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0530".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0530,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0532".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0532,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0540".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0540,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0542".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_lenovo_register_0542,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("0140".equals(result) || "0160".equals(result)) {
				verificationInput.setText("");
				verificationInput.requestFocus();
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_graphic_verification_code_fail,
						Toast.LENGTH_SHORT).show();
				verificationProgress.setVisibility(View.VISIBLE);
				verificationImage.setImageResource(R.drawable.verification_img_bg);
				verificationTask = ServiceRequestFactory.getInstance().getVerificationImg(this);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("9995".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.file_list_timeout, Toast.LENGTH_SHORT)
						.show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("9996".equals(result)) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// 9996 closes the wait dialog before opening the alert, so the two are never shown
				// together.
				NotificationDialogHelper dialog = new NotificationDialogHelper(
						getContext(), R.string.init_alert,
						R.string.lenovo_id_bind_network_error, R.string.i_see);
				dialog.showDefault();
			} else if ("9998".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_action_format_not_correct,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else if ("9999".equals(result)) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_access_deny, Toast.LENGTH_SHORT)
						.show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else {
				// Codes not listed above are shown verbatim in a toast.
				Toast.makeText(getContext().getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}
			break;
		}
	}

	@Override
	public void onMessageFailed(int messageID) {

	}

	/**
	 * The popup is built on the first call and reused afterwards. Its size and vertical offset are
	 * fixed at that time, so later calls only show it again.
	 */
	private void showPasswordPrompt() {
		Resources res = getContext().getResources();
		int anchorHeight = res
				.getDimensionPixelSize(R.dimen.common_single_edit_height);
		if (passwordPrompt == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.password_prompt, null);
			TextView textView = (TextView) view
					.findViewById(R.id.password_prompt_text);
			// Text wraps at promptWidth minus two paddings and the close button's width. For
			// example, 1000 − 2×10 − 40 = 940 px.
			TextPaginator paginator = new TextPaginator(textView.getPaint(),
					promptWidth - (res.getDimension(R.dimen.common_text_padding) * 2)
					-res.getDimension(R.dimen.password_prompt_close_width),
					300);
			paginator.setLineHeight(textView.getLineHeight());
			paginator
					.setContent(".blockleft{ display:block }.blockcenter{ display:block;text-align:center }.inlineimg{ display:inline }.floatright{ float:right }.floatleft{ float:left }");
			paginator.paginate(getContext().getString(
					R.string.lenovo_password_prompt_info));
			// Only the first page of the paginated hint is shown. The popup height below is
			// derived from the paginator's line count.
			textView.setText(paginator.getPage(1).getText());
			ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.password_prompt_close);
			closeBtn.setOnClickListener(new PasswordPromptCloseListener(this));

			// Height is the line count times the line height, plus the gaps between lines, plus
			// the top margin and padding. For example, 3 lines at 40 px with 5 px extra spacing
			// give 120 + 10 = 130 px before the margins.
			float textHeight = (paginator.getLineCount() * textView
					.getLineHeight());
			float spaceHeight = (paginator.getLineCount() - 1)
					* textView.getLineSpacingExtra();
			int popupWidth = promptWidth;
			int popupHeight = (int) (textHeight
					+ spaceHeight + res.getDimension(R.dimen.password_prompt_marginT) + res
					.getDimension(R.dimen.password_prompt_padding));
			// Shift the popup up so it sits above the password field
			promptYOffset = -(anchorHeight + popupHeight);
			passwordPrompt = new PopupWindow(view, popupWidth, popupHeight,
					false);
		}
		passwordPrompt.showAsDropDown(passwordLayout, 0, promptYOffset);
		// update re-applies the popup's current state to the window that is now showing.
		passwordPrompt.update();
	}

	/**
	 * Does nothing if the popup was never built or is already hidden. WeakHandler calls it for
	 * message 0.
	 */
	public void dismissPasswordPrompt() {
		if (passwordPrompt != null && passwordPrompt.isShowing()) {
			passwordPrompt.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Each resume requests a fresh image, showing the progress bar and placeholder until the
		// 68 reply replaces them.
		verificationProgress.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		verificationImage.setImageResource(R.drawable.verification_img_bg);
		verificationTask = ServiceRequestFactory.getInstance()
				.getVerificationImg(this);
	}

	@Override
	public void onPause() {
		hideKeyboard();

		if (verificationTask != null
				&& verificationTask.getStatus() == AsyncTask.Status.RUNNING) {
			verificationTask.cancel(true);
		}

		super.onPause();
	}

	/**
	 * Returns the existing-account login link, not the register button.
	 */
	public TextView getButton() {
		return existingLoginView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			// The three values are stored in fields before validation, so the reply handlers see
			// whatever was typed at the last click.
			email = emailInput.getText().toString();
			password = passwordInput.getText().toString();
			verificationCode = verificationInput.getText().toString();

			Animation shake = AnimationUtils.loadAnimation(getContext(),
					R.anim.shake_x);

			// All three checks run, so each empty field shakes, and focus ends on the last empty
			// one. For example, if the password and code are both empty, the code field ends up
			// focused.
			if (TextUtils.isEmpty(email)) {
				emailInput.requestFocus();
				idLayout.startAnimation(shake);
			}
			if (TextUtils.isEmpty(password)) {
				passwordInput.requestFocus();
				passwordLayout.startAnimation(shake);
			}
			if (TextUtils.isEmpty(verificationCode)) {
				verificationInput.requestFocus();
				verificationInput.startAnimation(shake);
			}
			// Empty fields stop here, before any toast or request.
			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)
					|| TextUtils.isEmpty(verificationCode)) {
				break;
			}
			// Checks run in this order: terms accepted, account is an email or phone number,
			// password format, then length of at least 8. Only the first failure is reported. For
			// example, a 7-character password that passes isPassword gets the too-simple toast.
			if (!agreeCheckBox.isChecked()) {
				Toast.makeText(
						getContext().getApplicationContext(),
						getContext().getString(
								R.string.please_select_terms_of_service),
						Toast.LENGTH_SHORT).show();
			} else if (!(TextUtil.isEmail(email)) && !(TextUtil.isPhone(email))) {
				Toast.makeText(getContext().getApplicationContext(),
						R.string.odm_error_invalid_account, Toast.LENGTH_SHORT)
						.show();
			} else if (!TextUtil.isPassword(password)) {
				Toast.makeText(getContext().getApplicationContext(),
						getContext().getString(R.string.lenovo_password_check),
						Toast.LENGTH_SHORT).show();
			} else if (password.length() < 8) {
				Toast.makeText(getContext().getApplicationContext(),
						getContext().getString(R.string.password_error_too_simple),
						Toast.LENGTH_SHORT).show();
			} else {
				// The request is sent with this view as listener, so its reply comes back through
				// onMessageReply.
				ServiceRequestFactory.getInstance().lenovoRegister(email,
						password, verificationCode, "n", "", "", "", "", this);
			}
			break;
		case R.id.using_existing_id_login:
			if (flipListener != null) {
				flipListener.onFlip(1, 0.0f, 90.0f);
			}
			break;
		case R.id.show_password:
			// The input type is rebuilt from TYPE_CLASS_TEXT plus either the visible or the hidden
			// password variation. Adding works because the class and the variation occupy separate
			// bit fields.
			int inputFlag = InputType.TYPE_CLASS_TEXT;
			if (showPasswordToggle.isChecked()) {
				inputFlag += InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			} else {
				inputFlag += InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			passwordInput.setInputType(inputFlag);
			// Changing the input type can move the cursor, so it is put back after the last
			// character.
			passwordInput.setSelection(passwordInput.getText().toString().length());
			break;
		case R.id.delete_password:
			passwordInput.setText("");
			break;
		// Tapping the image and tapping the refresh link both start a new fetch with the same
		// progress state as onResume.
		case R.id.verification_img:
		case R.id.refresh:
			verificationProgress.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			verificationImage.setImageResource(R.drawable.verification_img_bg);
			verificationTask = ServiceRequestFactory.getInstance()
					.getVerificationImg(this);
			break;
		case R.id.terms_of_service:
			showTermsDialog();
			break;
		// Closing the terms dialog through its button also ticks the agree box. Closing it any
		// other way leaves the box unchanged.
		case R.id.dialog_button:
			if (termsDialog != null && termsDialog.isShowing()) {
				termsDialog.dismiss();
				agreeCheckBox.setChecked(true);
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only passwordInput registers this listener. Gaining focus shows the hint popup, and
		// losing focus hides it.
		if (hasFocus) {
			showPasswordPrompt();
		} else {
			if (passwordPrompt != null && passwordPrompt.isShowing()) {
				passwordPrompt.dismiss();
			}
		}
	}

	public void setEmail(String email) {
		// A null email is ignored. Otherwise the text is filled in and the cursor placed after its
		// last character.
		if (email != null) {
			this.email = email;
			emailInput.setText(this.email);
			emailInput.setSelection(this.email.length());
		}
	}

}
