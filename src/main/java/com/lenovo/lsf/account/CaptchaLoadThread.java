/*
 * Fetches a new captcha image off the UI thread. It stores a fresh verify id on the activity,
 * downloads the image for that id, and hands the result to CaptchaUpdateRunnable on the UI thread.
 */
package com.lenovo.lsf.account;

import android.graphics.drawable.Drawable;

import java.util.UUID;

class CaptchaLoadThread extends Thread
{
    public void run()
    {
        // A dash-free random UUID has 32 hex characters; the first 20 become the id that the image
        // request uses and that stays on the activity for later use.
        activity.VerifyId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
        Drawable pic = PsCaptServerToolkit.captGetImage(activity, activity.VerifyId);

        activity.runOnUiThread(new CaptchaUpdateRunnable(this, pic));
    }

    CaptchaLoadThread(PsLoginActivity activity)
    {
        this.activity = activity;
    }

    final PsLoginActivity activity;
}
