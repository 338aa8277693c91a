/*
 * Runs a login request off the UI thread and routes the outcome. Result data whose first three
 * characters are "USS" counts as an error; it is tracked and passed to LoginResultRunnable. On
 * success the event is tracked and one-key credentials may be cached. Then, when the static rid is
 * set, ST data for it is requested and finishLogin is called; without rid, MyAccountActivity is
 * opened and the login screen finishes. The progress dialog is dismissed last unless mDeadFlag is
 * set.
 */
package com.lenovo.lsf.account;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.model.LoginResultInfo;

class LoginThread extends Thread
{
    public void run()
    {
        // activity.username and activity.password must be filled before start(); byPassword and
        // the static rid are forwarded unchanged.
        LoginResultInfo result = LenovoIDSdkInnerService.loginUser(activity, activity.username, activity.password, true, byPassword, PsLoginActivity.rid);
        String data = result.getResultData();
        // substring(0, 3) needs at least three characters of result data; shorter data throws
        // here.
        if (data.substring(0, 3).equalsIgnoreCase("USS"))
        {
            // Each failure is tracked twice: once under "lenovoid_login" with a label for the
            // login type, and once under a per-type event whose label is "error_" plus the code,
            // e.g. "error_USS-0101".
            if (onekey)
            {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_r_f", activity.username, -1);
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_onekey_r_f", ("error_" + data), activity.username, -1);
            }
            else
            {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
                // The label depends on isEmaiName: an email-like username gives the email label,
                // anything else the phone label.
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(activity.username) ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f", activity.username, -1);
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
                AnalyticsTracker.getInstance().trackEvent(new StringBuilder().append("lenovoid_").append(PsLoginActivity.isEmaiName(activity.username) ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f").toString(), ("error_" + data), activity.username, -1);
            }
            // Error display touches views, so it is posted to the UI thread.
            activity.runOnUiThread(new LoginResultRunnable(this, data));
        }
        else
        {
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
            if (onekey) {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_r_s", activity.username, 1);
            } else {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(activity.username) ? "clk_login_n_email_r_s" : "clk_login_n_phone_r_s", activity.username, 1);
            }
            // isPasswordSet is set by OneKeyRegisterThread; when it is false, the password stays
            // cached locally under "onkey" together with the username.
            if (!activity.isPasswordSet)
            {
                LenovoIDSdkInnerDataCatche.setUserData(activity, "onkey", activity.password, activity.username);
            }
            Log.d("PsLoginActivity", "rid =========== " + PsLoginActivity.rid);
            // With a non-null rid, the username is stored and ST data is requested for that rid,
            // using the username returned by the server.
            if (PsLoginActivity.rid != null)
            {
                LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName", activity.username);
                String stData = LenovoIDSdkInnerService.getStData(activity, PsLoginActivity.rid, result.getUsername());
                if (stData.substring(0, 3).equalsIgnoreCase("USS"))
                {
                    // The code after the first five characters is looked up, e.g. "USS-0101" gives
                    // "101".
                    String errorString = PsErrorInfo.getErrorString(activity, stData.substring(5));
                    this.toast.setText(errorString);
                    this.toast.show();
                    // Both branches end in finishLogin with stData; only the successful one sets
                    // mRequestNewAccount.
                    activity.finishLogin(true, stData);
                }
                else
                {
                    activity.mRequestNewAccount = true;
                    activity.finishLogin(true, stData);
                }
            }
            else
            {
                this.toast.setText(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_text7"));
                this.toast.show();
                LenovoIDSdkInnerDataCatche.setCommenData(activity, "UserName", activity.username);
                Intent intent = new Intent(activity, MyAccountActivity.class);
                // REORDER_TO_FRONT brings an existing MyAccountActivity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("account", result.getUsername());
                activity.startActivity(intent);
                activity.finish();
            }
        }
        // Reached on every path, including after finish() above; the dialog field is cleared so
        // later checks see no dialog.
        if ((!activity.mDeadFlag) && (activity.processDialog != null))
        {
            activity.processDialog.dismiss();
            activity.processDialog = null;
        }
    }

    LoginThread(PsLoginActivity activity, boolean byPassword, boolean onekey, Toast toast)
    {
        this.activity = activity;
        this.onekey = onekey;
        this.byPassword = byPassword;
        this.toast = toast;
    }
    
    final PsLoginActivity activity;
    private final Toast toast;
    private final boolean byPassword;
    private final boolean onekey;
}
