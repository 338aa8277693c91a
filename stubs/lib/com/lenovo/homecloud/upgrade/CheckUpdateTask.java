/*
 * Stand-in for the vendor's app-update service (a vendor server that can't be had): it asks no
 * server and always reports that no newer version exists, so BeaconApplication's apk URL stays
 * null and MainActivity offers no update. Only the members the app calls.
 */
package com.lenovo.homecloud.upgrade;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.homecloud.BeaconApplication;

public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
	private final Context context;

	/**
	 * interactive is true when the user asked for the check (SettingActivity); the stand-in
	 * answers both kinds the same way.
	 */
	public CheckUpdateTask(Context context, boolean interactive) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		// no update: no download URL
		return null;
	}

	@Override
	protected void onPostExecute(String apkUrl) {
		((BeaconApplication) context.getApplicationContext()).setApkUrl(apkUrl);
	}

	@Override
	public void onCancelled() {
		((BeaconApplication) context.getApplicationContext()).setApkUrl(null);
	}
}
