/*
 * Handles status -2 from one-key polling: cancels and clears the progress dialog, then shows
 * dialog 11, the dialog the other one-key failure runnables also use.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class OneKeyServerFailedRunnable implements Runnable {
	@Override
	public void run() {
		Log.i("do",
				"4==========---------------------=====================----------------------------====================-----------------========");
		if (activity.processDialog != null) {
			activity.processDialog.cancel();
			activity.processDialog = null;
		}
		activity.showDialog(11);
	}

	OneKeyServerFailedRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
