/*
 * Lets the user edit the device's name and send it with a confirm button. onClick checks the text,
 * first that it is not empty and then TextUtil.isSimpleCode. It then starts a "Hostname"
 * property-set request through ServiceRequestFactory, with this page as the RequestListener.
 * onMessageSent shows a wait dialog. onMessageReply dismisses it and either shows a toast or, on
 * "0000", reports the new name to the OnTextSelectedListener. onPause hides the keyboard, and
 * onDestroy cancels a running request and closes the dialog.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class ModifyDeviceNamePage extends BasePageView implements View.OnClickListener, RequestListener {
    private EditText nameEdit;

    private Button confirmButton;

    private OnTextSelectedListener listener;

    private SoapRequestTask nameTask;

    private CircleProgressDialog waitDialog;

    /**
     * Holds the name shown at start and, after a confirm click, the text just submitted; on
     * success that value goes to the listener.
     */
    private String deviceName;

    /**
     * deviceName is the current name shown in the edit field and may be null.
     */
    public ModifyDeviceNamePage(Context context, OnTextSelectedListener listener, String deviceName) {
        super(context);
        this.deviceName = deviceName;
        this.listener = listener;

        // init reads deviceName, so the field must be assigned before this call.
        init();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the edit field holds focus.
        if (nameEdit.isFocused()) {
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void init() {
        super.init();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.modify_device_name_page, this);

        confirmButton = (Button)findViewById(R.id.confirm_button);
        nameEdit = (EditText)findViewById(R.id.hcc_name_edit);
        nameEdit.setText(deviceName);
        // Places the cursor after the last character; a null name places it at 0.
        nameEdit.setSelection(deviceName == null ? 0 : deviceName.length());

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onMessageSent(int messageId) {
        // A dialog is shown only when none exists or the old one is no longer showing, so repeated
        // send events do not stack dialogs.
        if (waitDialog == null || (waitDialog != null && !waitDialog.isShowing())) {
            waitDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getText(R.string.proccess_wait));
        }
    }

    @Override
    public void onMessageReply(int messageId, int errorCode, String responseContent) {
        // Any nonzero errorCode dismisses the dialog and shows the network error toast, whatever
        // the messageId.
        if (errorCode != 0) {
            // The dialog is dismissed only while the hosting Activity is not finishing; the cast
            // requires the page's context to be an Activity.
            if (waitDialog != null && waitDialog.isShowing() && !((Activity)getContext()).isFinishing()) {
                waitDialog.dismiss();
            }
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            switch (messageId) {
                // Message id 2 is the only reply handled here; replies with other ids are ignored.
                case 2:
                    if (waitDialog != null && waitDialog.isShowing() && !((Activity)getContext()).isFinishing()) {
                        waitDialog.dismiss();
                    }
                    // responseContent is a status string. "0000" reports deviceName to the
                    // listener, and "9997", "9998" and "9999" each show their own error toast. Any
                    // other value shows nothing.
                    if ("0000".equals(responseContent)) {
                        if (listener != null) {
                            listener.onTextSelected(deviceName);
                        }
                    } else if ("9997".equals(responseContent)) {
                        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.odm_error_group_name_not_exist),
                                        Toast.LENGTH_SHORT).show();
                    } else if ("9998".equals(responseContent)) {
                        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.odm_error_action_format_not_correct),
                                        Toast.LENGTH_SHORT).show();
                    } else if ("9999".equals(responseContent)) {
                        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.odm_error_access_deny),
                                        Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onMessageFailed(int messageId) {
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only a task in RUNNING state is cancelled, with interruption; a pending or finished task
        // is left as it is.
        if (nameTask != null) {
            if (nameTask.getStatus() == AsyncTask.Status.RUNNING) {
                nameTask.cancel(true);
            }
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                // deviceName takes the typed text before validation, so even a rejected entry
                // replaces the held name.
                deviceName = nameEdit.getText().toString();
                // An empty entry focuses and shakes the field, text that fails isSimpleCode shows
                // the input alert, and only text passing both checks is sent.
                if (nameEdit.getText().toString().equals("")) {
                    nameEdit.requestFocus();
                    Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
                    nameEdit.startAnimation(shakeAnim);
                } else if (!TextUtil.isSimpleCode(deviceName)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.device_name_input_alert), Toast.LENGTH_SHORT).show();
                } else {
                    // The task is kept so onDestroy can cancel it.
                    nameTask = ServiceRequestFactory.getInstance().propertySet("Hostname", deviceName, this);
                }
                break;
            default:
                break;
        }
    }

}
