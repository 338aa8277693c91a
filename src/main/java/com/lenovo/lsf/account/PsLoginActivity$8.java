package com.lenovo.lsf.account;

class PsLoginActivity$8 extends Thread {
	final PsLoginActivity activity;

	PsLoginActivity$8(PsLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int ret = LenovoIDSdkInnerService.getVerifyInfo(this.activity, this.activity.username,
				this.activity.password);
		if (!this.activity.mDeadFlag && this.activity.processDialog != null) {
			this.activity.processDialog.dismiss();
			this.activity.processDialog = null;
		}
		if (ret != 0)
			this.activity.runOnUiThread(new PsLoginActivity$8$1(this));
		else
			this.activity.runOnUiThread(new PsLoginActivity$8$2(this));
	}
}
