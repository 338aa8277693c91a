/*
 * Page view where the user sets a new password, and optionally an email, for the current account,
 * then submits them as user-property requests and reacts to the replies. A confirm click is
 * checked locally first. A valid submit sets pendingRequests to the number of replies expected and
 * sends the password request. onMessageReply chains the email request after a successful password
 * change, closes the shared wait dialog when the count reaches zero, hands the email to the host
 * callback and starts a SaveAccountTask thread. A small popup above the password field explains
 * the password rules and is shown on focus.
 */
package com.lenovo.homecloud.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.homecloud.AutoCompleteAdapter;
import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.TextPaginator;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

/**
 * Acts as its own click and focus listener and as the RequestListener for every request it sends,
 * so all replies land in onMessageReply or onMessageFailed.
 */
public class AccountSettingPage extends BasePageView implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, RequestListener {

    /** 账户设置 */
    private TextView accountText;
    /** 确定按钮*/
    private Button confirmButton;
    /** 邮箱输入_layout */
    private RelativeLayout emailLayout;
    /** 密码输入_layout */
    private RelativeLayout passwordLayout;
    /** 邮箱输入 */
    private EmailView emailInput;
    /** 密码输入 */
    private EditText passwordInput;
    /** 邮箱自动补齐*/
    private AutoCompleteAdapter emailAdapter;
    /** 密码显示 */
    private ToggleButton showPasswordToggle;

    /** 密码提示框<br/>
     * The display for password prompt
     * */
    PopupWindow passwordPrompt;
    /**
     * Screen width minus the left edit margin on both sides and 4 more pixels; used as the width
     * of both the password prompt and the email drop-down.
     */
    private int popupWidth;

    private Handler uiHandler = new PageHandler(this);

    /** 页面跳转回调 */
    private OnTextSelectedListener callback;
    
    /** 等待框，后台处理结果 */
    private CircleProgressDialog waitDialog;
    
    /** 密码编辑框弹框Y坐标<br/>
     * The Y coordinate for adding password prompt
     */
    private int popupYOffset = 0;

    /** 强制显示<br/>
     * 防止一页面刷新，提示框以为是第一次又显示了一遍
     */
    private boolean promptArmed = true;

    /** 请求次数 */
    private int pendingRequests;

    public AccountSettingPage(Context context, OnTextSelectedListener flipHost) {
        super(context);
        callback = flipHost;
        init();
    }

    /** 隐藏虚拟键盘 */
    private void hideKeyboard(){
        // Only the field that currently has focus is asked to hide the soft keyboard.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (passwordInput.isFocused()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
        if (emailInput.isFocused()) {
            imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
        }
    }

    /**
     * Stores the device id, the fixed user name admin and the typed password in the auto-login
     * provider, keyed by deviceUuid. A query for this device decides the write: no row means
     * insert, otherwise the matching row is updated, so repeated saves overwrite rather than add
     * rows.
     */
    final void saveAccount() {
        final ContentValues values = new ContentValues();
        values.put("deviceUuid", ((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2());
        values.put("user", "admin");
        values.put("password", passwordInput.getText().toString());
        ContentResolver contentResovler = getContext().getContentResolver();
        // The cursor is used only for its row count and is closed before the insert or update.
        Cursor cursor = contentResovler.query(AutoLoginColumns.CONTENT_URI, null, "deviceUuid=?", 
                new String[]{((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2()}, null);
        if(cursor.getCount() == 0){
            if(cursor != null) {
                cursor.close();
            }
            contentResovler.insert(AutoLoginColumns.CONTENT_URI, values);
        } else {
            if(cursor != null) {
                cursor.close();
            }
            contentResovler.update(AutoLoginColumns.CONTENT_URI, values, 
                    "deviceUuid=?", new String[]{((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2()});
        }
    }
    /**
     * 密码框小气泡提示框<br/>
     * Show the popup to prompt password edit text content<br/>
     *
     */
    private void showPasswordPrompt() {
        // Height of one single-line edit box; used below to lift the popup above the password
        // field.
        Resources res = getContext().getResources();
        int lineHeight = res.getDimensionPixelOffset(R.dimen.common_single_edit_height);

        // The popup and its offset are built only on the first call and reused afterwards, so
        // later changes to popupWidth or the prompt text have no effect.
        if (passwordPrompt == null) {
            // 定义窗口视图
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.password_prompt, null);

            TextView passwordPromptText = (TextView) view.findViewById(R.id.password_prompt_text);
            // Width left for text: the popup width minus text padding on both sides and the close
            // button width.
            int textWidth = popupWidth - res.getDimensionPixelOffset(R.dimen.common_text_padding) * 2
                    - res.getDimensionPixelOffset(R.dimen.password_prompt_close_width);
            // Lays the prompt string out into lines of textWidth using the text view's own paint
            // and line height; only the first page is shown, and its line count sizes the popup.
            TextPaginator paginator = new TextPaginator(passwordPromptText.getPaint(), textWidth, 300);
            paginator.setLineHeight(passwordPromptText.getLineHeight());
            paginator.setContent(".blockleft{ display:block }.blockcenter{ display:block;text-align:center }.inlineimg{ display:inline }.floatright{ float:right }.floatleft{ float:left }");
            paginator.paginate(getContext().getString(R.string.password_prompt_info));
            passwordPromptText.setText(paginator.getPage(1).getText());
            // Close button
            ImageButton closeButton = (ImageButton) view.findViewById(R.id.password_prompt_close);
            closeButton.setOnClickListener(new DialogCloseClickListener(this));

            float textAreaHeight = passwordPromptText.getLineHeight() * paginator.getLineCount();
            int verticalPadding = res.getDimensionPixelOffset(R.dimen.password_prompt_marginT)
                    + res.getDimensionPixelOffset(R.dimen.password_prompt_padding);
            // Popup height is lines times line height, plus spacing between lines, plus top margin
            // and padding. Example: 3 lines of 20 px, 4 px extra spacing and 10 px of margin plus
            // padding give 60 + 8 + 10 = 78.
            int marginHeight = (int) (textAreaHeight + passwordPromptText.getLineSpacingExtra() * (paginator.getLineCount() - 1) + verticalPadding);
            // showAsDropDown places the popup below the anchor; this negative offset lifts it by
            // one edit-line height plus its own height so it appears above the password field.
            popupYOffset = -(lineHeight + marginHeight);

            // Not focusable, so showing it does not take focus or the keyboard away from the
            // password field.
            passwordPrompt = new PopupWindow(view, popupWidth, marginHeight, false);
        }
        passwordPrompt.showAsDropDown(passwordLayout, 0, popupYOffset);
        passwordPrompt.update();
    }

    @Override
    protected void init() {
        super.init();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates the page layout into this view; every findViewById below depends on it.
        inflater.inflate(R.layout.account_setting_page, this);

        accountText = (TextView)findViewById(R.id.account);
        confirmButton = (Button)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        emailLayout = (RelativeLayout)findViewById(R.id.account_email_layout);
        passwordLayout = (RelativeLayout)findViewById(R.id.account_password_layout);
        emailInput = (EmailView)findViewById(R.id.account_email_input);
        passwordInput = (EditText)findViewById(R.id.account_password_input);
        showPasswordToggle = (ToggleButton)findViewById(R.id.show_password);
        showPasswordToggle.setOnClickListener(this);
        // performClick toggles the button and runs onClick, which sets the password field's input
        // type from the new checked state; passwordInput is already bound above, as that handler
        // needs.
        showPasswordToggle.performClick();
        passwordInput.setOnFocusChangeListener(this);

        // 页面init
        String account = getContext().getString(R.string.account, SessionState.getUserName());
        Resources res = getContext().getResources();
        accountText.setText(account);
        passwordInput.setText("admin");
        passwordInput.setSelection("admin".length());
        TextView initEmailPrompt = (TextView) findViewById(R.id.account_email_prompt);
        // Width of the email label text plus padding on both sides; the email drop-down is shifted
        // left by this width plus 2 px, and the adapter receives it plus one more padding.
        int emailLayoutWidth = (int) (initEmailPrompt.getPaint().measureText(
                getContext().getString(R.string.email))
                + 2 * res.getDimensionPixelSize(R.dimen.common_text_padding));

        popupWidth = ((BeaconApplication)(getContext().getApplicationContext())).getScreenWidth() - res.getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2 - 4;
        emailAdapter = new AutoCompleteAdapter(getContext(), res.getDimensionPixelSize(R.dimen.common_text_padding) + emailLayoutWidth);
        emailInput.setAdapter(emailAdapter);
        emailInput.setDropDownHorizontalOffset(-emailLayoutWidth - 2);
        emailInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
        emailInput.setDropDownWidth(popupWidth);
        emailInput.addTextChangedListener(this);
    }



    @Override
    public void onMessageSent(int requestCode) {
    	// Two requests can be in flight for one submit; a new wait dialog is created only when
    	// none is showing, so they share one.
    	if (waitDialog == null || (waitDialog != null && !waitDialog.isShowing())) {
            waitDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getText(R.string.proccess_wait));
    	}
    }

    /**
     * For request code 10, a result of 0000 is success and 9991 to 9999 each show a toast. Any
     * nonzero resultCode is reported as a network error. The count drops by one for each code-10
     * reply and for each reply with a nonzero resultCode.
     */
    @Override
    public void onMessageReply(int requestCode, int resultCode,String result) {
        if (resultCode == 0) {
            switch (requestCode) {
                case 10:
                	pendingRequests--;
                    // While a reply is still expected the wait dialog stays up, so the chained
                    // email request shares it.
                    if(pendingRequests == 0) {
                    	if(waitDialog != null && waitDialog.isShowing()){
                    		waitDialog.dismiss();
                    	}	
                    }
                    if ("0000".equals(result)) {
                        // Stored before the email request below, which passes
                        // SessionState.getPassword() as its credential.
                        SessionState.setPassword(passwordInput.getText().toString());
                        // 还需设置邮箱
                        if (pendingRequests == 1) {
                            // A count of 1 here means it started at 2, so an email was entered and
                            // this was the password reply. If the email reply also arrives as code
                            // 10, the count reaches 0 and the else branch hands the email to the
                            // host.
                            ServiceRequestFactory.getInstance().userPropertySet(SessionState.getUserName()
                                    , "Email", emailInput.getText().toString()
                                    , SessionState.getPassword(), this);
                        } else {
                            // Any count other than 1 ends the flow: the entered email, possibly
                            // empty, goes to the host.
                            if (callback != null){
                                callback.onTextSelected(emailInput.getText().toString());
                            }
                        }
						if ("".equals(emailInput.getText().toString().trim())) {
						    // Called for admin with a null listener, so no reply comes back to
						    // this page.
						    ServiceRequestFactory.getInstance().initStepFinishedSet("admin", null);
						}
						// SaveAccountTask runs on its own thread, off the UI thread, once for each
						// 0000 reply.
						Thread t = new Thread(new SaveAccountTask(this));
						t.start();
					} else if (result
							.equalsIgnoreCase("9991")) {
						// 拒绝修改admin的权限
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }	
						// Other error codes only close the dialog and show a toast.
						// pendingRequests keeps its decremented value until the next confirm click
						// resets it.
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_cannot_modify_admin_permission,
								Toast.LENGTH_SHORT).show();
					} else if (result
							.equalsIgnoreCase("9992")) {
						// 9992 ends the flow much like success: the count is reset to 0 and the
						// host still receives the email, but no email request is sent and no save
						// thread starts.
						pendingRequests = 0;
						// 密码已被修改过
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }	
						Toast.makeText(getContext().getApplicationContext(), R.string.initialize_account_password_modified,
								Toast.LENGTH_SHORT).show();
						if (callback != null)
							callback.onTextSelected(emailInput.getText().toString());
					} else if(result.equalsIgnoreCase("9993")) {
						//密码格式不符合要求
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_password_format_not_correct,
						    Toast.LENGTH_SHORT).show();
					} else if(result.equalsIgnoreCase("9994")) {
						//用户组不存在
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_group_name_not_exist,
						    Toast.LENGTH_SHORT).show();
					} else if(result.equalsIgnoreCase("9995")) {
						//用户名不存在
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_user_not_exist,
						    Toast.LENGTH_SHORT).show();
					} else if(result.equalsIgnoreCase("9996")) {
						//语言不存在
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_language_not_exist,
						    Toast.LENGTH_SHORT).show();
					} else if(result.equalsIgnoreCase("9997")) {
						//用户组不存在
						if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_group_name_not_exist,
						    Toast.LENGTH_SHORT).show();
					} else if(result.equalsIgnoreCase("9998")) {
						//邮箱格式不正确
					    if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_Email_format_error,
						    Toast.LENGTH_SHORT).show();
					} else if (result.equalsIgnoreCase("9999")) {
						//访问拒绝
					    if(waitDialog != null && waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
						Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_access_deny,
								Toast.LENGTH_SHORT).show();
					}
                    break;
            }
        } else {
            // Any nonzero resultCode, for any request code, is shown as a network error; the
            // dialog closes even if another reply is still counted.
            pendingRequests--;
        	if(waitDialog != null && waitDialog.isShowing()){
            	waitDialog.dismiss();
            }	
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageFailed(int requestCode) {
        // Handled like a nonzero resultCode: count down, close the dialog, show the network error
        // toast.
        pendingRequests--;
        if(waitDialog != null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Re-arms the first-focus skip: the next focus change on the password field will not show
        // the prompt.
        promptArmed = true;
    }
    
    @Override
    public void onPause() {
        // Popup and keyboard are removed before the base pause so neither outlives the paused
        // page.
        dismissPrompt();
        hideKeyboard();
        super.onPause();
    }

    /** Shows the current account name again, as init does. */
    void refreshView() {
        accountText.setText(getContext().getString(R.string.account, SessionState.getUserName()));
    }

    /** 关闭提示框 */
    public void dismissPrompt() {
        if (passwordPrompt != null && passwordPrompt.isShowing()) {
                passwordPrompt.dismiss();
        }
    }
 // CHECKSTYLE:OFF
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.show_password:
			// The base type is a hidden-text password field; when the toggle is checked, the
			// visible-password variation is added so the characters show.
			int inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT;
			if (showPasswordToggle.isChecked())
				inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			passwordInput.setInputType(inputType);
			// Keeps the cursor at the end after the input type changes.
			passwordInput
					.setSelection(passwordInput.getText().toString().length());
			break;
        case R.id.confirm_button:
            String password = passwordInput.getText().toString();
            String email = emailInput.getText().toString().trim();
            // An empty password only shakes the password row; the next check skips every request,
            // so nothing is sent.
            if (password.equals("")) {
                // 密码为空时抖动提示
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
                passwordLayout.startAnimation(shake);
            }
            //判断密码不为空时是否合法
            if (!password.equals("")) {
                // Example: a 4-character password is rejected here, while a 5-character one goes
                // on to the TextUtil.isUsername check.
                if (password.length() < 5) {
                    // 小于5位的密码
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.password_error_too_simple), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if(!TextUtil.isUsername(password)){
                        // 密码只能是字母或者数字
                        Toast.makeText(getContext().getApplicationContext(), R.string.password_error_letters_and_numbers_info, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The email is optional: an empty one passes, and a non-empty one must satisfy
                // TextUtil.isEmail.
                if(!email.equals("") && !TextUtil.isEmail(email)){
                    // 邮箱验证
                    Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_Email_format_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                // One reply is expected for the password alone, and two when an email must be set
                // afterwards; onMessageReply counts this down.
                pendingRequests = email.equals("")?1:2;
                // Sends the new password with the currently stored password as the credential; the
                // email request is sent only after this one succeeds.
                ServiceRequestFactory.getInstance().userPropertySet(SessionState.getUserName()
                        , "Password", passwordInput.getText().toString()
                        , SessionState.getPassword(), this);
            }
            break;
        }
    }
 // CHECKSTYLE:ON
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.account_password_input:
            // The prompt shows on focus gain, except for the first focus change after construction
            // or resume, which only clears the flag. Losing focus, or that first event, dismisses
            // any showing prompt.
            if (hasFocus && !promptArmed) {
                try {
                    // Errors while building the popup are only printed, so they do not break focus
                    // handling.
                    showPasswordPrompt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (passwordPrompt != null && passwordPrompt.isShowing()) {
                    passwordPrompt.dismiss();
                }
            }

            if (promptArmed) {
                promptArmed = false;
            }
            break;
        }
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
