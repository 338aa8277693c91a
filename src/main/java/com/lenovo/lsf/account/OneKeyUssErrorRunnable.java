/*
 * Handles a USS error code other than "USS-0-1" returned while one-key polling. Unlike its sibling
 * runnables, it cancels and clears the progress dialog only while the dialog is showing; dialog 11
 * is shown in both cases.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class OneKeyUssErrorRunnable implements Runnable {

	@Override
	public void run() {
		Log.i("do",
				"3===========---------------------=====================----------------------------====================-----------------=======");
		if (activity.processDialog != null) {
			// A dialog that exists but is not showing keeps its reference on the activity.
			if (activity.processDialog.isShowing()) {
				activity.processDialog.cancel();
				activity.processDialog = null;
			}
		}
		Log.i("do",
				"3.1===========---------------------=====================----------------------------====================-----------------=======");
		activity.showDialog(11);
	}

	OneKeyUssErrorRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
