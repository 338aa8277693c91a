package com.lenovo.lsf.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.WeiboInfo;
import com.weibo.sdk.android.Oauth2AccessToken;

class PsLoginActivity$WeiboSsoLoginTask extends AsyncTask<Void, Void, LoginResultInfo> {
	private String userid = null;
	String username = null;
	private Oauth2AccessToken accessToken = null;
	private WeiboInfo winfo = null;

	final PsLoginActivity activity;

	public PsLoginActivity$WeiboSsoLoginTask(PsLoginActivity activity, String userid,
			String username, Oauth2AccessToken accessToken, WeiboInfo winfo) {
		this.activity = activity;

		this.userid = userid;
		this.username = username;
		this.accessToken = accessToken;
		this.winfo = winfo;
	}

	@Override
	protected LoginResultInfo doInBackground(Void... params) {
		return LenovoIDSdkInnerService.thirdSsoLogin(this.activity, this.username, this.accessToken.getToken(),
				this.activity.CONSUMER_WEIBO_KEY, "sina");
	}

	@Override
	protected void onPostExecute(LoginResultInfo result) {
		Log.i("jdoe", "WeiboSsoLoginTask");
		String str = result.getResultData();
		Log.d("PsLoginActivity", " result === " + str);
		if ((str != null) && (str.substring(0, 3).equalsIgnoreCase("USS"))) {
			if ((!str.equalsIgnoreCase("USS-0211")) && (!str.equalsIgnoreCase("USS-0213"))
					&& (!str.equalsIgnoreCase("USS-0212"))) {
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_f", null, 0);
				AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f", "error_" + str, null, 0);
			}
			if (str.equalsIgnoreCase("USS-0111")) {
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error8"));
			} else if (str.equalsIgnoreCase("USS-0105"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error3"));
			else if (str.equalsIgnoreCase("USS-0135"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error10"));
			else if (str.equalsIgnoreCase("USS-0210"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error11"));
			else if (str.equalsIgnoreCase("USS-0220"))
				PsLoginActivity.showError(this.activity,
						PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_error12"));
			else if ((str.equalsIgnoreCase("USS-0211")) || (str.equalsIgnoreCase("USS-0213"))
					|| (str.equalsIgnoreCase("USS-0212"))) {
				Log.i("jdoe", "[AccountBindingActivity]__________-------------------____________---------------");
				Intent intent = new Intent(this.activity, AccountBindingActivity.class);
				intent.putExtra("accesstoken", this.accessToken.getToken());
				intent.putExtra("un", this.username);
				intent.putExtra("email", this.username);
				if (str.equalsIgnoreCase("USS-0212")) {
					intent.putExtra("existed", "1");
				} else
					intent.putExtra("existed", "0");
				intent.putExtra("name", "sina");
				intent.putExtra("tid", this.userid);
				intent.putExtra("screenname", this.winfo.getScrrenName());
				intent.putExtra("profileimageurl", this.winfo.getProfileImageUrl());
				intent.putExtra("appkey", this.activity.CONSUMER_WEIBO_KEY);
				intent.putExtra("sso", true);
				intent.putExtra("rid", PsLoginActivity.rid);
				this.activity.startActivityForResult(intent, 7);
			} else {
				PsLoginActivity
						.showErrorText(this.activity,
								this.activity.getResources()
										.getString(PsLoginActivity.getIdentifier(this.activity, "string",
												"lenovouser_login_error20"))
										+ str);
			}

			if ((!this.activity.mDeadFlag) && (this.activity.processDialog != null)) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
		} else {
			Toast toast = Toast.makeText(this.activity, "", 1);
			if (PsLoginActivity.rid != null) {
				new PsLoginActivity$WeiboSsoLoginTask$1(this, result).start();
			} else {
				LenovoIDSdkInnerDataCatche.setCommenData(this.activity, "UserName", result.getUsername());
				Intent intent = new Intent(this.activity, MyAccountActivity.class);
				intent.addFlags(131072);
				intent.putExtra("account", result.getUsername());
				this.activity.startActivity(intent);
				this.activity.finish();
				toast.setText(PsLoginActivity.getIdentifier(this.activity, "string", "lenovouser_login_text7"));
				toast.show();
				if ((!this.activity.mDeadFlag) && (this.activity.processDialog != null)) {
					this.activity.processDialog.dismiss();
					this.activity.processDialog = null;
				}
			}
		}

		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_sina_r_s", result.getUsername(), 0);
	}

}
