package com.lenovo.homecloud.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Asks the update service for the newest version code and its package's URL; when that version is
 * newer than the app's own, the URL goes to BeaconApplication, for MainActivity to fetch. A check
 * that fails is cancelled.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final boolean interactive;

	/**
	 * interactive is true when the user asked for the check (SettingActivity): it then says what it found.
	 */
	public CheckUpdateTask(Context context, boolean interactive) {
		this.context = context;
		this.interactive = interactive;
	}

	@Override
	protected String doInBackground(Void... params) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new URL("http://"
					+ System.getProperty("homecloud.update.host", "update.service.example") + "/update").openStream()));
			int version = Integer.parseInt(in.readLine().trim());
			String apkUrl = in.readLine();
			in.close();
			return version > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode ? apkUrl : null;
		} catch (Exception e) {
			if (in != null) try { in.close(); } catch (Exception ignored) { }
			cancel(false);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String apkUrl) {
		if (apkUrl != null) {
			((BeaconApplication) context.getApplicationContext()).setApkUrl(apkUrl);
		}
		if (interactive) {
			Toast.makeText(context, apkUrl == null ? R.string.no_update : R.string.new_version, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {
		((BeaconApplication) context.getApplicationContext()).setApkUrl(null);
	}
}
