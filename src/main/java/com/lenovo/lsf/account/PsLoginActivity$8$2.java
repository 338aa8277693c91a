package com.lenovo.lsf.account;

class PsLoginActivity$8$2 implements Runnable {
	final PsLoginActivity$8 verifyThread;

	PsLoginActivity$8$2(PsLoginActivity$8 verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		if (!this.verifyThread.activity.mDeadFlag)
			this.verifyThread.activity.showDialog(3);
	}
}
