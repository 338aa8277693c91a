/*
 * Login page for an account ID and password. init inflates the layout, gives both prompt labels
 * one shared width, and fits the ID field's autocomplete dropdown to the screen. The register
 * button validates both fields and sends a lenovoSet request with this view as RequestListener.
 * onMessageSent then shows a progress dialog, and onMessageReply dismisses it and turns the reply
 * code into a toast or a dialog. On "0000" it hands the email to the OnTextSelectedListener
 * instead. The new-ID button asks the FlipCallback to flip pages, and a TextWatcher shows the
 * password clear button only while the field has text.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.AutoCompleteAdapter;
import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class LenovoIdLoginView extends BasePageView implements View.OnClickListener, RequestListener {
  private RelativeLayout loginLayout;

  private RelativeLayout passwordLayout;

  private EmailView idInput;

  private TextView passwordPrompt;

  private EditText passwordInput;

  private TextView idPrompt;

  private String email;

  private String password;

  private Button registerButton;

  private TextView registerNewIdButton;

  private CircleProgressDialog waitDialog;

  private OnTextSelectedListener listener;
  /**
   * Visibility is driven by passwordWatcher: visible while the password field holds text, gone
   * when it is empty.
   */
  ImageView deletePasswordButton;

  /**
   * Returns the register-new-ID text view, not registerButton.
   */
  public TextView getButton() {
    return registerNewIdButton;
  }

  private FlipCallback flipper;

  public LenovoIdLoginView(Context context, OnTextSelectedListener listener, FlipCallback flipper) {
    super(context);
    this.listener = listener;
    this.flipper = flipper;
    init();
  }

  /**
   * Only the field that currently has focus is handled. The ID field uses HIDE_IMPLICIT_ONLY, so a
   * keyboard the user opened explicitly stays up, while the password field uses flags 0.
   */
  private void hideKeyboard() {
    InputMethodManager mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (idInput.isFocused()) {
      mImm.hideSoftInputFromWindow(idInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    if (passwordInput.isFocused()) {
      mImm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }
  }

  @Override
  protected void init() {
    super.init();
    LayoutInflater.from(getContext()).inflate(R.layout.lenovo_id_set_page, this);
    loginLayout = (RelativeLayout) findViewById(R.id.lenovo_id_layout);
    passwordLayout = (RelativeLayout) findViewById(R.id.lenovo_password_layout);
    idInput = (EmailView) findViewById(R.id.lenovo_id_input);
    passwordInput = (EditText) findViewById(R.id.lenovo_password_input);
    passwordPrompt = (TextView) findViewById(R.id.lenovo_password_prompt);
    registerButton = (Button) findViewById(R.id.register_button);
    registerButton.setOnClickListener(this);
    deletePasswordButton = (ImageView) findViewById(R.id.delete_password);
    deletePasswordButton.setOnClickListener(this);
    passwordInput.addTextChangedListener(passwordWatcher);
    registerNewIdButton = (TextView) findViewById(R.id.register_new_id_login);
    registerNewIdButton.setOnClickListener(this);
    idPrompt = (TextView) findViewById(R.id.lenovo_id_prompt);
    Resources res = getContext().getResources();
    // Both prompts are sized from the password prompt string, so the two input fields line up. For
    // example, text measuring 120 px with a padding of 10 px gives 120 + 10 + 4 = 134 px.
    int promptWidth = (int) ((idPrompt.getPaint().measureText(getContext().getString(R.string.password_prompt)))
        + res.getDimensionPixelSize(R.dimen.common_text_padding) + 4);
    ViewGroup.LayoutParams lp = idPrompt.getLayoutParams();
    lp.width = promptWidth;
    lp = passwordPrompt.getLayoutParams();
    lp.width = promptWidth;
    BeaconApplication globalContext = (BeaconApplication) getContext().getApplicationContext();
    int width = globalContext.getScreenWidth();
    // Dropdown width is the screen width minus the left edit margin counted twice; for example,
    // 720 - 2 * 20 = 680 px.
    width -= res.getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;
    emailAdapter = new AutoCompleteAdapter(getContext(), promptWidth
        + res.getDimensionPixelSize(R.dimen.common_text_padding) * 2);
    idInput.setAdapter(emailAdapter);
    // A negative offset of the prompt width plus padding shifts the dropdown left to start under
    // the prompt label. With 134 and 10 the offset is -144.
    idInput.setDropDownHorizontalOffset(-promptWidth - res.getDimensionPixelSize(R.dimen.common_text_padding));
    idInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
    idInput.setDropDownWidth(width);
  }

  @Override
  public void onMessageSent(int requestType) {
    // A new dialog is created only when none is showing, so repeated sends do not stack dialogs.
    if (waitDialog == null || !waitDialog.isShowing()) {
      waitDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getText(R.string.proccess_wait));
    }
  }

  @Override
  public void onMessageReply(int requestType, int result, String response) {
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.dismiss();
    }
    // A result of -1 is reported as a network error before the request type is looked at.
    if (result == -1) {
      Toast.makeText(getContext().getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
      return;
    }
    switch (requestType) {
      // Only request type 3 is handled; for other types the dialog is dismissed and nothing else
      // happens. Reply codes not listed below give no feedback.
      case 3: {
        if ("0000".equals(response)) {
          hideKeyboard();
          if (listener != null) {
            // Passes the email captured when the register button was tapped, not the field's
            // current text.
            listener.onTextSelected(email);
          }
        } else if ("9995".equals(response)) {
          Toast.makeText(getContext().getApplicationContext(), "9995", Toast.LENGTH_SHORT).show();
        } else if ("9996".equals(response)) {
          NotificationDialogHelper dialog = new NotificationDialogHelper(getContext(), R.string.init_alert,
              R.string.lenovo_id_bind_network_error, R.string.i_see);
          dialog.showDefault();
        } else if ("9997".equals(response)) {
          Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_lenovoid_not_exist,
              Toast.LENGTH_SHORT).show();
        } else if ("9998".equals(response)) {
          Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_password_error, Toast.LENGTH_SHORT)
              .show();
        } else if ("9999".equals(response)) {
          Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_access_deny, Toast.LENGTH_SHORT)
              .show();
        }
      }
    }
  }

  @Override
  public void onMessageFailed(int requestType) {
  }

  @Override
  public void onResume() {
    // Focus is requested on every resume so the ID field is ready for typing.
    idInput.setFocusable(true);
    idInput.setFocusableInTouchMode(true);
    idInput.requestFocus();
  }

  @Override
  public void onPause() {
    hideKeyboard();
    super.onPause();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.delete_password: {
        passwordInput.setText("");
        break;
      }
      case R.id.register_button: {
        Animation animation;
        email = idInput.getText().toString();
        password = passwordInput.getText().toString();
        // An empty email shakes the ID layout but does not stop here. If the password is also
        // empty, its layout shakes in the same tap.
        if (email.equals("")) {
          idInput.requestFocus();
          animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
          loginLayout.startAnimation(animation);
        }
        if (password.equals("")) {
          passwordInput.requestFocus();
          animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
          passwordLayout.startAnimation(animation);
          // An empty password ends handling here, so no request is sent.
          break;
        }
        // With an empty email and a filled password, only the shake happens and no request is
        // sent.
        if (!email.equals("")) {
          // The account must pass either the email check or the phone check before lenovoSet is
          // called.
          if (!TextUtil.isEmail(email) && !TextUtil.isPhone(email)) {
            Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_invalid_account,
                Toast.LENGTH_SHORT).show();
          } else {
            ServiceRequestFactory.getInstance().lenovoSet(email, password, false, this);
          }
        }
        break;
      }
      case R.id.register_new_id_login: {
        if (flipper != null) {
          flipper.onFlip(-1, 0, -90);
        }
        break;
      }
    }
  }

  public void setEmail(String email) {
    // A null email is ignored; otherwise the cursor is placed after the last character.
    if (email != null) {
      this.email = email;
      idInput.setText(this.email);
      idInput.setSelection(this.email.length());
    }
  }

  private TextWatcher passwordWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(android.text.Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      // TextUtils.isEmpty treats both null and zero-length text as empty.
      if (TextUtils.isEmpty(arg0)) {
        deletePasswordButton.setVisibility(View.GONE);
      } else {
        deletePasswordButton.setVisibility(View.VISIBLE);
      }
    }
  };

  private AutoCompleteAdapter emailAdapter;
}
