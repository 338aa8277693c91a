/*
 * Applies a downloaded captcha image on the UI thread and adjusts the error line. A loaded image
 * clears only the captcha-load error; a failed load shows that error only on the registration
 * page.
 */
package com.lenovo.lsf.account;

import android.graphics.drawable.Drawable;

class CaptchaUpdateRunnable implements Runnable
{
    public void run()
    {
        if (pic != null)
        {
            activity.VerifyImage.setImageDrawable(pic);
            activity.VerifyImage.invalidate();
            // Hides the error only when it currently shows the lenovouser_register_error6 text, so
            // an unrelated error stays visible.
            if (activity.mError.getText().toString().equals(activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext,"string","lenovouser_register_error6")))) {
                activity.hideErrorMessage();
            }
        }
        else if(activity.isRegistPage){
        	activity.displayErrorMessage(PsLoginActivity.getIdentifier(PsLoginActivity.mContext,"string","lenovouser_register_error6"));
        }
        // Runs whether or not the image loaded, so the busy indicator is always turned off.
        activity.setProgressBarIndeterminateVisibility(false);
    }

    private final PsLoginActivity activity;
    private final Drawable pic;
    
    CaptchaUpdateRunnable(CaptchaLoadThread thread, Drawable drawable)
    {
        activity = thread.activity;
        pic = drawable;
    }
}
