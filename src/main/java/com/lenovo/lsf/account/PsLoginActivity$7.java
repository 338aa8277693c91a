package com.lenovo.lsf.account;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

class PsLoginActivity$7 extends Thread {
	final PsLoginActivity activity;

	PsLoginActivity$7(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.registerAccountNew(this.activity, this.activity.username,
				this.activity.password, this.activity.VerifyId, this.activity.VerifyCode, this.activity.mLocationId);
		if (!this.activity.mDeadFlag) {
			if (ret == 0) {
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_s",
						this.activity.username, 1);
				this.activity.runOnUiThread(new PsLoginActivity$7$1(this));
				LenovoIDSdkInnerDataCatche.setCommenData(this.activity, "UserName", this.activity.username);
				this.activity.mHandler.sendEmptyMessageDelayed(0, 1000L);
			} else {
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_f", this.activity.username,
						-1);
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_signup_r_f", "error_USS-0" + ret,
						this.activity.username, -1);

				this.activity.runOnUiThread(new PsLoginActivity$7$2(this, ret));
			}
			if (this.activity.processDialog != null) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
		}
	}

}
