package com.lenovo.lsf.account;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

class PsLoginActivity$AuthDialogListener implements WeiboAuthListener {
	final PsLoginActivity activity;

	PsLoginActivity$AuthDialogListener(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		String msg = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_cancel"));
		Toast.makeText(this.activity.getApplicationContext(), msg, 1).show();
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + msg, null, 0);
	}

	@Override
	public void onComplete(Bundle values)

	{
		Log.i("jdoe", "weibo AuthDialogListener");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String userid = values.getString("uid");
		String username = values.getString("username");

		Log.d("jdoe", " weibo :  access_token = " + (token == null ? "null" : "***"));
		Log.d("jdoe", " weibo :  userid = " + userid);
		Log.d("jdoe", " weibo :  username = " + username);

		Oauth2AccessToken oauthToken = new Oauth2AccessToken(token, expires_in);
		if (oauthToken.isSessionValid()) {
			this.activity.weiboSsoLogin(oauthToken, userid, username);
		} else {
			String msg = this.activity.getResources()
					.getString(PsLoginActivity.getIdentifier(this.activity, "string", "third_token_time_out"));
			String error = this.activity.getResources()
					.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error")) + msg;
			Toast.makeText(this.activity.getApplicationContext(), error, 1).show();
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + msg, null, 0);
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
		String error = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error"))
				+ e.getMessage();
		Toast.makeText(this.activity.getApplicationContext(), error, 1).show();
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + e.getMessage(), null, 0);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		String error = this.activity.getResources()
				.getString(PsLoginActivity.getIdentifier(this.activity, "string", "sso_sina_auth_error"))
				+ e.getMessage();
		Toast.makeText(this.activity.getApplicationContext(), error, 1).show();
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
		AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + e.getMessage(), null, 0);
	}
}
