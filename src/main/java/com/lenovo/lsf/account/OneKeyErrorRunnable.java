/*
 * Handles one-key setup data that has no send body or no target numbers, for any error message
 * other than USS-0190. It cancels and clears the progress dialog, then shows dialog 11.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class OneKeyErrorRunnable implements Runnable {
	@Override
	public void run() {
		Log.i("do",
				"2==========---------------------=====================----------------------------====================-----------------========");
		if (activity.processDialog != null) {
			activity.processDialog.cancel();
			activity.processDialog = null;
		}
		activity.showDialog(11);
	}

	OneKeyErrorRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
