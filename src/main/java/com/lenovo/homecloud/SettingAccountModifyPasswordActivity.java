/*
 * Lets the user set a new password, either for the signed-in account or, when the passwordFlag
 * extra is "otherpassword", for the account named in the accountName extra. The confirm button
 * checks the inputs locally, then sends a userPropertySet request through ServiceRequestFactory
 * with this activity as the RequestListener. onMessageSent shows the progress dialog and
 * onMessageReply dismisses it, turns each listed reply code into an error toast and treats any
 * other reply as success. On success for one's own account, the new password is written to this
 * device's auto-login row and to SessionState, then RESULT_OK is returned carrying the old
 * password. While the new-password field has focus, a prompt popup sized to its text is shown
 * above that field.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.TextPaginator;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class SettingAccountModifyPasswordActivity extends BaseActivity
        implements TextWatcher, View.OnFocusChangeListener, RequestListener {
    private RelativeLayout oldPasswordLayout;
    private RelativeLayout newPasswordLayout;
    private EditText oldPasswordInput;

    ImageView deletePasswordButton;

    private EditText newPasswordInput;
    private Button confirmButton;
    private ToggleButton showPasswordToggle;
    private CircleProgressDialog loadingDialog;
    private SoapRequestTask requestTask;
    private TextView oldPasswordPrompt;

    /**
     * Built and sized once by showPromptPopup, then reused for every later focus gain.
     */
    PopupWindow promptPopup;
    /**
     * Both passwords are read from the fields on each confirm press; newPassword is used again
     * after a successful reply, and oldPassword is sent back in the result intent.
     */
    String oldPassword = null;
    String newPassword = null;
    /**
     * Computed together with the popup on first use and kept, so the popup always opens at the
     * same position.
     */
    private int popupOffsetY = 0;

    /**
     * Only "password" (own account) and "otherpassword" (another account) lead to a request; any
     * other value only gets the local checks.
     */
    String passwordFlag;
    String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, and the custom title layout
        // can be set only after the content view exists, so these three calls must stay in this
        // order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_account_modify_password);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        setupTitleBar(getString(R.string.modify_account_password), R.drawable.back_button_selector, 0);

        // The views are looked up only after setContentView has inflated the layout, so initViews
        // must come last.
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A pending or running request is cancelled; a finished task is left as is.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initViews() {
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.setting_account_old_password_layout);
        newPasswordLayout = (RelativeLayout) findViewById(R.id.setting_account_new_password_layout);
        oldPasswordInput = (EditText) findViewById(R.id.setting_account_old_password_input);
        newPasswordInput = (EditText) findViewById(R.id.setting_account_new_password_input);
        showPasswordToggle = (ToggleButton) findViewById(R.id.show_password);
        showPasswordToggle.setOnClickListener(this);
        deletePasswordButton = (ImageView) findViewById(R.id.delete_password);
        deletePasswordButton.setOnClickListener(this);
        oldPasswordInput.addTextChangedListener(passwordTextWatcher);
        newPasswordInput.setOnFocusChangeListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmButton = (Button) findViewById(R.id.setting_confirm_button);
        oldPasswordPrompt = (TextView) findViewById(R.id.setting_account_old_password_prompt);
        confirmButton.setOnClickListener(this);

        // The mode comes from the launching intent; in "otherpassword" mode the old-password row
        // is hidden and the target account name is read from the intent.
        Intent intent = getIntent();
        passwordFlag = intent.getStringExtra("passwordFlag");
        if (passwordFlag.equals("otherpassword")) {
            oldPasswordLayout.setVisibility(View.GONE);
            accountName = intent.getStringExtra("accountName");
            oldPasswordPrompt.setText(getString(R.string.password_prompt));
            oldPasswordInput.setHint(getString(R.string.setting_account_admin_password_prompt));
        }
        // One dialog is created here and reused by every request; it is shown by onMessageSent and
        // dismissed by onMessageReply or onDestroy.
        loadingDialog = CircleProgressDialog.createCircleProgressDialog(SettingAccountModifyPasswordActivity.this);
    }

    /**
     * Attached only to the old-password field; the new-password field uses this activity's own
     * TextWatcher methods and its focus listener instead.
     */
    private TextWatcher passwordTextWatcher = new PasswordTextWatcher(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            finish();
            break;
        case R.id.show_password:
            if (showPasswordToggle.isChecked()) {
                // 设置为显示状态
                newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // typed text.
            newPasswordInput.setSelection(newPasswordInput.getText().toString().length());
            break;
        case R.id.delete_password:
            oldPasswordInput.setText("");
            break;
        case R.id.setting_confirm_button: // 识别老密码
            oldPassword = oldPasswordInput.getText().toString();
            newPassword = newPasswordInput.getText().toString();
            // An empty old password in own-account mode only shakes its row and moves focus; the
            // new-password checks still run, and the request branch below will not send anything
            // while the old password is empty.
            if (passwordFlag.equals("password") && oldPassword.equals("")) {
                oldPasswordInput.requestFocus();
                Animation validWrongAnim = AnimationUtils.loadAnimation(SettingAccountModifyPasswordActivity.this,
                        R.anim.shake_x);
                oldPasswordLayout.startAnimation(validWrongAnim);
            }
            // The new password is checked in order: empty shakes the row, fewer than 5 characters
            // shows the too-simple toast, and text TextUtil.isUsername rejects shows the
            // letters-and-numbers toast. For example, "abc1" stops at the length check, while a
            // 5-character value goes on to the isUsername check.
            if (newPassword.equals("")) {
                newPasswordInput.requestFocus();
                Animation validWrongAnim = AnimationUtils.loadAnimation(SettingAccountModifyPasswordActivity.this,
                        R.anim.shake_x);
                newPasswordLayout.startAnimation(validWrongAnim);
            } else if (newPassword.length() < 5) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_error_too_simple),
                        Toast.LENGTH_SHORT).show();
            } else if (!TextUtil.isUsername(newPassword)) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_error_letters_and_numbers_info),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtil.isUsername(newPassword) && newPassword.length() >= 5) {
                if (passwordFlag.equals("otherpassword")) {
                    // The dialog is made non-cancelable before the request starts, so the user
                    // cannot dismiss it while waiting for the reply.
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(getString(R.string.proccess_wait));
                    // For another account, the session's own password is sent as the credential in
                    // place of an old password for that account.
                    requestTask = ServiceRequestFactory.getInstance().userPropertySet(accountName,
                            "password", newPassword, SessionState.getPassword(), this);
                } else if (passwordFlag.equals("password") && !oldPassword.equals("")) {
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(getString(R.string.proccess_wait));
                    // For one's own account, the signed-in user name is the target and the typed
                    // old password is the credential.
                    requestTask = ServiceRequestFactory.getInstance().userPropertySet(SessionState.getUserName(),
                            "password", newPassword, oldPassword, this);
                }

            }
            break;
        default:
            break;
        }
    }

    /**
     * The activity is registered as a TextWatcher on the new-password field, but none of its three
     * callbacks react to text changes.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // 保存本地新密码
    private void saveLocalPassword() {
        // The stored row is keyed by this device's id, so one auto-login entry per device holds
        // the current user name and the new password.
        ContentValues values = new ContentValues();
        values.put("deviceUuid", ((BeaconApplication) getApplication()).getDeviceId_2());
        values.put("user", SessionState.getUserName());
        values.put("password", newPassword);

        ContentResolver contentResolver = getContentResolver();
        String selection = "deviceUuid=?";
        String[] selectionArgs = new String[] { ((BeaconApplication) getApplication()).getDeviceId_2() };
        // If no row exists for this device, one is inserted; otherwise the existing row is updated
        // with the same device-id selection.
        Cursor cursor = contentResolver.query(AutoLoginColumns.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            contentResolver.insert(AutoLoginColumns.CONTENT_URI, values);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            contentResolver.update(AutoLoginColumns.CONTENT_URI, values, selection,
                    new String[] { ((BeaconApplication) getApplication()).getDeviceId_2() });
        }
    }

    @Override
    public void onMessageSent(int msgId) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onMessageReply(int requestId, int status, String message) {
        // A status of -1 shows only the network error toast; the reply codes below are not checked
        // in that case.
        if (status == -1) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            switch (requestId) {
            case 10:

                // Each listed code in the reply message shows its own error string and the screen
                // stays open; any message not listed is taken as success.
                if (message.equalsIgnoreCase("9991")) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.odm_error_cannot_modify_admin_permission), Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9992")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_password_error),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9993")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_password_format_not_correct),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9994")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_group_name_not_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9995")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_user_not_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9996")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_language_not_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9997")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_group_name_not_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9998")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_Email_format_error),
                            Toast.LENGTH_SHORT).show();
                } else if (message.equalsIgnoreCase("9999")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // Only a change to one's own password updates the stored auto-login entry and
                    // the session's password; changing another account's password leaves them alone.
                    if (!passwordFlag.equals("otherpassword")) {
                        saveLocalPassword();
                        SessionState.setPassword(newPassword);
                    }

                    // On success, the old password is returned in the result intent and the
                    // activity closes.
                    Toast.makeText(getApplicationContext(), getString(R.string.password_modify_success_info),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("oldPassword", oldPassword);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
            }
        }
        // The dialog is dismissed after every reply, whether it was an error or a success.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A failed request causes no action here, so the dialog and the fields stay as they are.
     */
    @Override
    public void onMessageFailed(int requestId) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The popup is shown only while the activity is not finishing, so no window is attached to
        // a screen that is closing; losing focus hides the popup.
        if (hasFocus && !isFinishing()) {
            showPromptPopup();
        } else if (promptPopup != null && promptPopup.isShowing()) {
            promptPopup.dismiss();
        }
    }

    private void showPromptPopup() {
        // The height of a single edit row is measured on every call but only used to place the
        // popup the first time it is built.
        int anchorViewPaddingTop = getResources().getDimensionPixelOffset(R.dimen.common_single_edit_height);
        if (promptPopup == null) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.password_prompt, null);
            TextView prompt = (TextView) layout.findViewById(R.id.password_prompt_text);

            // 计算宽度
            int popupWidth = ((BeaconApplication) getApplication()).getScreenWidth()
                    - getResources().getDimensionPixelOffset(R.dimen.login_edit_margin_left) * 2 - 4;

            // The text area is the popup width less padding on both sides and the close button's
            // width; for example, 676 - 2*10 - 30 = 626 px.
            int popupTextWidth = popupWidth - getResources().getDimensionPixelOffset(R.dimen.common_text_padding) * 2
                    - getResources().getDimensionPixelOffset(R.dimen.password_prompt_close_width);
            TextPaginator textPaginator = new TextPaginator(prompt.getPaint(), popupTextWidth, 300);
            textPaginator.setLineHeight(prompt.getLineHeight());
            textPaginator
                    .setContent(".blockleft{ display:block }.blockcenter{ display:block;text-align:center }.inlineimg{ display:inline }.floatright{ float:right }.floatleft{ float:left }");
            textPaginator.paginate(getString(R.string.password_prompt_info));

            // Only the text of page 1 from the paginator is placed in the prompt view.
            prompt.setText(textPaginator.getPage(1).getText());
            ImageButton nomalStateTipsCloseButton = (ImageButton) layout.findViewById(R.id.password_prompt_close);
            nomalStateTipsCloseButton.setOnClickListener(new ModifyPasswordDismissListener(this));

            // 计算高度
            float textHeight = prompt.getLineHeight() * textPaginator.getLineCount();
            float spaceHeight = (textPaginator.getLineCount() - 1) * prompt.getLineSpacingExtra();
            // The height is line count times line height, plus the extra spacing between lines,
            // plus a top margin and padding. For example, 3 lines of 30 px with 4 px extra
            // spacing, a 10 px margin and 12 px padding give 90 + 8 + 10 + 12 = 120.
            int popupHeight = (int) (textHeight
                    + getResources().getDimensionPixelOffset(R.dimen.password_prompt_marginT)
                    + +getResources().getDimensionPixelOffset(R.dimen.password_prompt_padding) + spaceHeight);

            // 计算偏移量
            popupOffsetY = -(anchorViewPaddingTop + popupHeight - getResources().getDimensionPixelOffset(
                    R.dimen.common_content_margin));
            // The negative y offset from the lines above lifts the drop-down above the
            // new-password row. For example, with a 48 px edit height, a 120 px popup and an 8 px
            // content margin, the offset is -(48 + 120 - 8) = -160. The popup is not focusable, so
            // typing stays in the field.
            promptPopup = new PopupWindow(layout, popupWidth, popupHeight, false);
        }
        if (!isFinishing()) {
            // The popup is anchored to the new-password row, and update applies the current size
            // and position to a popup that is already built.
            promptPopup.showAsDropDown(newPasswordLayout, 0, popupOffsetY);
            promptPopup.update();
        }
    }

    private Handler resultHandler = new ModifyPasswordHandler(this);

    /**
     * Closes the prompt if it is showing; if the popup was never built, nothing happens.
     */
    public void dismissPromptPopup() {
        if (promptPopup != null && promptPopup.isShowing()) {
            promptPopup.dismiss();
        }
    }

}
