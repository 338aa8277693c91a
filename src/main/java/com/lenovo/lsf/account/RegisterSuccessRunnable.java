/*
 * Shows a short toast with the registersuccess_string_success string; the resource id is looked up
 * through PsLoginActivity.getIdentifier with the static mContext.
 */
package com.lenovo.lsf.account;

import android.widget.Toast;

class RegisterSuccessRunnable implements Runnable
{
    public void run()
    {
		Toast.makeText(activity, PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "registersuccess_string_success"), Toast.LENGTH_SHORT).show();
    }

    RegisterSuccessRunnable(PsLoginActivity activity)
    {
    	this.activity = activity;
    }
    
    private final PsLoginActivity activity;
}
