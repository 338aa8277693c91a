/*
 * Posted from OneKeyRegisterThread's finally block, so the progress dialog is cancelled and
 * cleared on every exit path, including exceptions.
 */
package com.lenovo.lsf.account;

class OneKeyFinallyRunnable implements Runnable {

	@Override
	public void run() {
		if (activity.processDialog != null) {
			activity.processDialog.cancel();
			activity.processDialog = null;
		}		
	}

	OneKeyFinallyRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
