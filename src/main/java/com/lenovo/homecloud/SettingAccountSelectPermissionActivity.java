/*
 * Lets the user choose between administrator and user permission, shown as two rows whose selected
 * state acts as the check mark. How the choice is used depends on the permissionFlag extra. With
 * "otherpermission", a tap sends a userPropertySet "Group" change for the accountName extra, and
 * the screen closes only when the reply is not a listed error code. With "newpermission", a tap
 * returns the choice at once. Whatever the mode, back returns the current selection with RESULT_OK
 * in the launching intent's "permission" extra, so the other extras that intent was launched with
 * go back too.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class SettingAccountSelectPermissionActivity extends BaseActivity implements RequestListener {

    private RelativeLayout administratorLayout;
    private RelativeLayout userLayout;
    private ImageView administratorCheckbox;
    private ImageView userCheckbox;
    private CircleProgressDialog loadingDialog;

    /**
     * Read from the launching intent; "otherpermission" and "newpermission" are the values that
     * change behaviour, and any other value only moves the selection.
     */
    String permissionFlag;
    String accountName;
    /**
     * Holds the last request started from a row tap; onDestroy cancels it only while it is
     * running.
     */
    SoapRequestTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account_select_account_permissions);
        setupTitleBar(getString(R.string.select_account_permission), R.drawable.back_button_selector, 0);
        // The views are looked up only after setContentView has inflated the layout.
        initViews();

    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only a task in the RUNNING state is cancelled; a pending or finished task is left alone.
        if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initViews() {
        administratorLayout = (RelativeLayout) findViewById(R.id.administrator_relativeLayout);
        userLayout = (RelativeLayout) findViewById(R.id.user_relativeLayout);
        administratorCheckbox = (ImageView) findViewById(R.id.administrator_permission_checkbox);
        userCheckbox = (ImageView) findViewById(R.id.user_permission_checkbox);
        administratorLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);

        Intent intent = getIntent();
        permissionFlag = intent.getStringExtra("permissionFlag");
        // In "otherpermission" mode, the starting selection comes from the "permission" extra:
        // "admin" selects the administrator row, and any other value selects the user row.
        if ("otherpermission".equals(permissionFlag)) {
            accountName = intent.getStringExtra("accountName");
            if (intent.getStringExtra("permission").equals("admin")) {
                administratorCheckbox.setSelected(true);
            } else {
                userCheckbox.setSelected(true);
            }
        }
        
        // In "newpermission" mode, the starting selection comes from the "newAccountPermission"
        // extra instead; for other flags, neither row starts selected.
        if ("newpermission".equals(permissionFlag)) {
            if (intent.getStringExtra("newAccountPermission").equals("admin")) {
                administratorCheckbox.setSelected(true);
            } else {
                userCheckbox.setSelected(true);
            }
        }
        // The dialog is created cancelable with a cancel listener, but each request below makes it
        // non-cancelable before sending.
        loadingDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
        loadingDialog.setMessage(getString(R.string.loading_data));
        loadingDialog.setOnCancelListener(new SelectPermissionCancelListener(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button: {
            // The title's back button does the same as onBackPressed: it writes the current
            // selection into the launching intent and returns it.
            Intent intent = getIntent();
            if (administratorCheckbox.isSelected()) {
                intent.putExtra("permission", "admin");
            } else {
                intent.putExtra("permission", "user");
            }
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
        case R.id.administrator_relativeLayout:
            administratorCheckbox.setSelected(true);
            userCheckbox.setSelected(false);
            // The selection changes at once, before the server replies; onMessageReply puts back
            // the stored permission if the change is not accepted.
            if (permissionFlag.equals("otherpermission")) {
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.proccess_wait));
                // The permission change is sent with a null password argument, unlike the password
                // screen's requests.
                requestTask = ServiceRequestFactory.getInstance().userPropertySet(accountName,
                        "Group", "admin", null, this);
            }
            // For a new account, nothing is sent; the choice is returned and the screen closes
            // right away.
            if (permissionFlag.equals("newpermission")) {
                Intent intent = getIntent();
                intent.putExtra("permission", "admin");
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        case R.id.user_relativeLayout:
            administratorCheckbox.setSelected(false);
            userCheckbox.setSelected(true);
            if (permissionFlag.equals("otherpermission")) {
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.proccess_wait));
                requestTask = ServiceRequestFactory.getInstance().userPropertySet(accountName,
                        "Group", "user", null, this);
            }
            if (permissionFlag.equals("newpermission")) {
                Intent intent = getIntent();
                intent.putExtra("permission", "user");
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onMessageSent(int msgId) {
        // Shown only if not already visible, once the request reports that it has been sent.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onMessageReply(int requestId, int status, String message) {
        // A status of -1 shows only the network error toast; the selection is then restored from
        // the intent below.
        if (status == -1) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            switch (requestId) {
            case 10:

                // Each listed code shows its own error toast and the screen stays open; any other
                // message is treated as success.
                if (message.equalsIgnoreCase("9991")) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.odm_error_cannot_modify_admin_permission), Toast.LENGTH_SHORT).show();
                    // This code also forces the administrator row back on at once, before the
                    // general restore below runs.
                    administratorCheckbox.setSelected(true);
                    userCheckbox.setSelected(false);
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
                    // On success, the new selection is written into the launching intent and
                    // returned, and the screen closes.
                    Intent intent = getIntent();
                    if (administratorCheckbox.isSelected()) {
                        intent.putExtra("permission", "admin");
                    } else {
                        intent.putExtra("permission", "user");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
            }
        }
        // A change the box did not make is undone, so back reports the permission it still has.
        if (!isFinishing()) {
            boolean admin = "admin".equals(getIntent().getStringExtra("permission"));
            administratorCheckbox.setSelected(admin);
            userCheckbox.setSelected(!admin);
        }
        // The dialog is dismissed after every reply, whatever its status.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onMessageFailed(int requestId) {
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the current selection, so the caller gets a
        // "permission" value even when nothing was changed.
        Intent intent = getIntent();
        if (administratorCheckbox.isSelected()) {
            intent.putExtra("permission", "admin");
        } else {
            intent.putExtra("permission", "user");
        }
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
