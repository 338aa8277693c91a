/*
 * Deletes a file or directory tree off the UI thread while a progress dialog shows, then announces
 * the change by broadcast and a toast. AsyncTask runs onPreExecute, then doInBackground, then
 * onPostExecute, so the dialog exists before it is dismissed.
 */
package com.lenovo.homecloud.display;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;

import java.io.File;

class DeleteFileTask extends AsyncTask<File, String, String> {
	private final Context context;
	/**
	 * Used only for the log lines. The file actually deleted is the first argument passed to
	 * execute.
	 */
	private final File file;
	private CircleProgressDialog progressDialog = null;

	DeleteFileTask(Context context, File file) {
		this.context = context;
		this.file = file;
	}

	protected String deleteFiles(File... params) {
		// Only params[0] is deleted and any further arguments are ignored. The result is always
		// null.
		FileTools.deleteRecursive(params[0]);
		return null;
	}
	
	protected void onDeleteFinished(String result) {
		// Receivers of this action string can reload the local file list after the deletion.
		context.sendBroadcast(new Intent("localfile_list_updata"));
		Log.i("hcfile","getAbsolutePath "+file.getAbsolutePath());
		Log.i("hcfile","getPath "+file.getPath());
		Log.i("hcfile","file "+file);
		// progressDialog was set in onPreExecute, which AsyncTask always runs before this step, so
		// it is not null here.
		progressDialog.dismiss();
		Toast.makeText(context, context.getResources().getString(R.string.delete_finsih), Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(File... params) {
		return deleteFiles(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onDeleteFinished(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CircleProgressDialog.createCircleProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.deleting));
		progressDialog.show();
	}

}
