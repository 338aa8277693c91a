package com.lenovo.lsf.account;

class PsLoginActivity$9 extends Thread {
	final PsLoginActivity activity;

	PsLoginActivity$9(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.getVerifyInfo(this.activity, this.activity.username,
				this.activity.password);
		if (!this.activity.mDeadFlag) {
			if (this.activity.processDialog != null) {
				this.activity.processDialog.dismiss();
				this.activity.processDialog = null;
			}
			if (ret == 0)
				this.activity.runOnUiThread(new PsLoginActivity$9$1(this));
			else
				this.activity.runOnUiThread(new PsLoginActivity$9$2(this));
		}
	}
}
