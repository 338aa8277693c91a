package com.lenovo.lsf.account;

class PsLoginActivity$7$2 implements Runnable {
	final PsLoginActivity$7 registerThread;
	final int ret;

	PsLoginActivity$7$2(PsLoginActivity$7 registerThread, int ret) {
		this.registerThread = registerThread;
		this.ret = ret;
	}

	@Override
	public void run() {
		if (this.ret == 100) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error1"));
			this.registerThread.activity.RegisterAccountEdit.requestFocus();
		} else if (this.ret == 104) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error2"));
			this.registerThread.activity.RegisterAccountEdit.requestFocus();
		} else if (this.ret == 170) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error3"));
			this.registerThread.activity.RegisterPasswordEdit.requestFocus();
			this.registerThread.activity.RegisterPasswordEdit.setText("");
			this.registerThread.activity.RegisterPasswordAgainEdit.setText("");
		} else if (this.ret == 140) {
			PsLoginActivity.showError(this.registerThread.activity, PsLoginActivity.getIdentifier(
					PsLoginActivity.mContext, "string", "lenovouser_register_error5"));
			this.registerThread.activity.RegisterVerifyCodeEdit.requestFocus();
		} else {
			this.registerThread.activity.showDialog(5);
		}
		this.registerThread.activity.refreshVerifyImage();
		if (this.ret != -1) {
			this.registerThread.activity.RegisterVerifyCodeEdit.setText("");
			this.registerThread.activity.onResume();
		}
	}
}
