package com.lenovo.lsf.account;

class PsLoginActivity$9$2 implements Runnable {
	final PsLoginActivity$9 verifyThread;

	PsLoginActivity$9$2(PsLoginActivity$9 verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		this.verifyThread.activity.showDialog(7);
	}
}
