/*
 * UI-thread step posted when the one-key polling loop ends because isTimeout became true; it
 * cancels the progress dialog and clears the activity's reference to it.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class OneKeyDoneRunnable implements Runnable {

	@Override
	public void run() {
		Log.i("do",
				"6===========---------------------=====================----------------------------====================-----------------=======");
		// The null check makes this a no-op when another runnable already cleared the dialog.
		if (activity.processDialog != null) {
			activity.processDialog.cancel();
			activity.processDialog = null;
		}
	}

	OneKeyDoneRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
