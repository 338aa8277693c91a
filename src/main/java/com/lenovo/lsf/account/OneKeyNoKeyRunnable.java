/*
 * Handles USS-0190 while fetching one-key setup data. It cancels and clears the progress dialog,
 * then shows dialog 11, the same dialog the general error path uses.
 */
package com.lenovo.lsf.account;

import android.util.Log;

class OneKeyNoKeyRunnable implements Runnable {
	@Override
	public void run() {
		Log.i("do",
				"1==========---------------------=====================----------------------------====================-----------------=======");
		if (activity.processDialog != null) {
			activity.processDialog.cancel();
			activity.processDialog = null;
		}
		activity.showDialog(11);
	}

	OneKeyNoKeyRunnable(OneKeyRegisterThread thread) {
		activity = thread.activity;
	}

	private final PsLoginActivity activity;
}
