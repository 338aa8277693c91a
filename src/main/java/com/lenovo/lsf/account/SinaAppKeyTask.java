/*
 * Fetches the Sina Weibo app key and callback URL in the background. On the UI thread it stores
 * them on the activity and in the local cache, builds an SsoHandler and starts authorization with
 * the activity's AuthDialogListener. A null result means the key could not be fetched, so a toast
 * is shown and two failure events are tracked. In both cases the progress dialog is dismissed and
 * cleared afterwards.
 */
package com.lenovo.lsf.account;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

class SinaAppKeyTask extends AsyncTask<Void, Void, ThirdPartyInfo>
{
    protected ThirdPartyInfo doInBackground(Void[] params)
    {
        // "sina" selects which third party's key and callback URL are requested.
        return LenovoIDSdkInnerService.getAppKey(activity, "sina");
    }

    protected void onPostExecute(ThirdPartyInfo result)
    {
        if (result != null)
        {
            activity.CONSUMER_WEIBO_KEY = result.getAppkey();
            activity.CONSUMER_WEIBO_REDIRECT_URL = result.getCallbackurl();
            // Cached under "weibo_key" and "weibo_callback_url" so the values remain available
            // beyond this task.
            LenovoIDSdkInnerDataCatche.setCommenData(activity, "weibo_key", activity.CONSUMER_WEIBO_KEY);
            LenovoIDSdkInnerDataCatche.setCommenData(activity, "weibo_callback_url", activity.CONSUMER_WEIBO_REDIRECT_URL);
            Weibo mweibo = Weibo.getInstance(activity.CONSUMER_WEIBO_KEY, activity.CONSUMER_WEIBO_REDIRECT_URL);
            // The handler is kept on the activity so it stays reachable after this task completes.
            activity.mSsoHandler = new SsoHandler(activity, mweibo);
            // AuthDialogListener is an inner class of PsLoginActivity, so it needs the activity
            // instance to be created.
            activity.mSsoHandler.authorize(activity.new AuthDialogListener());
        }
        else
        {
            Toast.makeText(activity, PsLoginActivity.getIdentifier(activity, "string", "get_appkey_error"), Toast.LENGTH_LONG).show();
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", activity.username, 0);
            AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_get appkey error", null, 0);
        }
        // Runs after either branch, so the dialog is cleared whether or not the key was found.
        if (activity.processDialog != null)
        {
            activity.processDialog.dismiss();
            activity.processDialog = null;
        }
    }
    
    SinaAppKeyTask(PsLoginActivity activity)
    {
        this.activity = activity;
    }

    private final PsLoginActivity activity;
}
