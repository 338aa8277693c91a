/*
 * Keeps the package name and URL from setDownloadInfo. checkUpdate streams that URL into a
 * same-named file under external storage on a background thread, then starts the installer on the
 * UI thread.
 */
package com.lenovo.homecloud.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the app's new package that CheckUpdateTask found and hands it to the installer.
 */
public class UpdateManager {
	private final Context context;
	private String apkName;
	private String apkUrl;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * Call this before checkUpdate, since the background task reads both fields when it runs.
	 */
	public void setDownloadInfo(String apkName, String apkUrl) {
		this.apkName = apkName;
		this.apkUrl = apkUrl;
	}

	/**
	 * Downloads the package to external storage, then opens the installer for it; a failed
	 * download opens nothing.
	 */
	public void checkUpdate() {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// A file of the same name is replaced, because FileOutputStream truncates it.
				File apk = new File(Environment.getExternalStorageDirectory(), apkName);
				try {
					InputStream in = new URL(apkUrl).openStream();
					try {
						OutputStream out = new FileOutputStream(apk);
						try {
							byte[] buffer = new byte[8192];
							// Copies in 8 KB chunks until read returns -1 at the end of the
							// stream.
							for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					return apk;
				} catch (IOException e) {
					// Any I/O error yields null, which onPostExecute takes to mean there is no
					// package to install.
					return null;
				}
			}

			@Override
			protected void onPostExecute(File apk) {
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// This MIME type sends the view intent to the system's package installer.
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			}
		}.execute();
	}
}
