/*
 * Turns a failed login's USS code into UI feedback on the UI thread. LoginThread posts this only
 * when the result data starts with "USS". Each known code maps to a string resource, and some also
 * move focus to the field to correct or open a dialog. Nothing happens once the activity's
 * mDeadFlag is set.
 */
package com.lenovo.lsf.account;

import android.widget.Toast;

import com.lenovo.lsf.util.PsDeviceInfo;

class LoginResultRunnable implements Runnable
{
    public void run()
    {
        // This runs some time after a background call, so it skips every view update once
        // mDeadFlag marks the activity as dead.
        if (!activity.mDeadFlag)
        {
            // Codes are compared case-insensitively, so "uss-0100" matches as well.
            if (data.equalsIgnoreCase("USS-0100"))
            {
                activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error7"));
                activity.LoginAccountEdit.requestFocus();
            } 
            else if (data.equalsIgnoreCase("USS-0101"))
            {
                String countryIso = PsDeviceInfo.getLanguage(activity);
                // The login_password_error text is used only when the SIM is ready and the
                // language is "zh-CN"; in every other case lenovouser_login_error2 is shown.
                if (PsLoginActivity.isSimReady(activity) && countryIso.equalsIgnoreCase("zh-CN"))
                {	
					activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "login_password_error"));
                }
                else
                {
                    activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error2"));
                }
                activity.LoginPasswordEdit.requestFocus();
            }
            else if (data.equalsIgnoreCase("USS-0103"))
            {
                activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error1"));
                activity.LoginAccountEdit.requestFocus();
            }
            else if (data.equalsIgnoreCase("USS-0151"))
            {
                activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error6"));
            }
            else if (data.equalsIgnoreCase("USS-0111"))
            {
                activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error8"));
            }
            else if (data.equalsIgnoreCase("USS-0105"))
            {
            	activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error3"));
                // Besides the error line, this code also opens dialog id 2 through the activity's
                // managed dialogs.
                activity.showDialog(2);
            }
            else if (data.equalsIgnoreCase("USS-0110"))
            {
                Toast.makeText(activity, activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext,"string","lenovouser_onekey_imeiinvalid")), Toast.LENGTH_SHORT).show();
            }
            else if (data.equalsIgnoreCase("USS-0999")) 
            {
                // USS-0999 is the only code here that completes the flow: it clears
                // mRequestNewAccount, shows a toast and calls finishLogin with the code.
                activity.mRequestNewAccount = false;
                Toast.makeText(activity, activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext,"string","psauthen_text20")), Toast.LENGTH_SHORT).show();
                activity.finishLogin(true, data);
            }
            else
            {
                // Any code not listed above, for example "USS-0200", falls through to dialog id 1.
                activity.showDialog(1);
            }
        }
    }

    private final PsLoginActivity activity;
    private final String data;
    
    LoginResultRunnable(LoginThread thread, String resultData)
    {
        activity = thread.activity;
        data = resultData;
    }
}
