package com.lenovo.lsf.account;

class PsLoginActivity$9$1 implements Runnable {
	final PsLoginActivity$9 verifyThread;

	PsLoginActivity$9$1(PsLoginActivity$9 verifyThread) {
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		this.verifyThread.activity.showDialog(6);
	}
}
