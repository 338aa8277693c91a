/*
 * Stand-in for the vendor's app-update service (a vendor server that can't be had): it asks no
 * server and always reports that no newer version exists, so BeaconApplication's apk URL stays
 * null and MainActivity offers no update; a check the user asked for says so. Only the members
 * the app calls.
 */
package com.lenovo.homecloud.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;

public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final boolean interactive;

	/**
	 * interactive is true when the user asked for the check (SettingActivity).
	 */
	public CheckUpdateTask(Context context, boolean interactive) {
		this.context = context;
		this.interactive = interactive;
	}

	@Override
	protected String doInBackground(Void... params) {
		// no update: no download URL
		return null;
	}

	@Override
	protected void onPostExecute(String apkUrl) {
		((BeaconApplication) context.getApplicationContext()).setApkUrl(apkUrl);
		if (interactive) {
			Toast.makeText(context, R.string.no_update, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {
		((BeaconApplication) context.getApplicationContext()).setApkUrl(null);
	}
}
