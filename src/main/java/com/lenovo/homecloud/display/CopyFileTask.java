/*
 * Copies one file into a target directory on a background thread while a circle progress dialog is
 * shown. onPreExecute creates and shows the dialog, doInBackground hands the two path parameters
 * to copyInBackground, and onPostExecute passes its result to finishCopy on the UI thread. A
 * missing source is reported through publishProgress, so onProgressUpdate can show its toast on
 * the UI thread. The progressDialog field is set in onPreExecute and read in finishCopy, so the
 * task has to run through the normal AsyncTask execute path.
 */
package com.lenovo.homecloud.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class CopyFileTask extends AsyncTask<String,Void,String>{

	private final Context context;
	/**
	 * Created in onPreExecute and dismissed in finishCopy; it stays null until onPreExecute has
	 * run.
	 */
	private CircleProgressDialog progressDialog=null;
	
	CopyFileTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Copies in 2048-byte chunks into the directory toPath, under the source's own name,
	 * overwriting any file already there. Returns null, or the error text when the copy fails.
	 */
	protected String copyInBackground(String... params) {
		
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		// params[0] is the source file path and params[1] the target directory; fewer than two
		// parameters throws.
		String fromPath = params[0];
		String toPath = params[1];
		int read_count = 0;

		byte[] buffer = new byte[2048];
		File fromFile = new File(fromPath);
		String fileName = fromFile.getName();
		File toFile = new File(toPath + File.separator + fileName);
		if(fromFile.exists()){
			try {
				// When both resolve to the same file, the method returns before opening the output
				// stream, because opening it would truncate the source before anything is read.
				if (toFile.getCanonicalPath().equals(fromFile.getCanonicalPath())) {
					return null;
				}
				fileInputStream = new FileInputStream(fromFile);
				fileOutputStream = new FileOutputStream(toFile);
				while (true) {
					read_count = fileInputStream.read(buffer);
					if (read_count <= 0) {
						break;
					}
					fileOutputStream.write(buffer, 0, read_count);
				}
				fileOutputStream.flush();
			} catch (IOException e) {
				Log.e("hcdev", "ERROE:  " + e);
				if (fileOutputStream != null) {
					// A non-null output stream means the target was already created or truncated,
					// so the partial copy is removed.
					toFile.delete();
				}
				return e.toString();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						Log.e("hcdev", "ERROE:  " + e);
					}
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						Log.e("hcdev", "ERROE:  " + e);
					}
				}
			}
		}else {
			// the toast is shown on the UI thread, by onProgressUpdate
			publishProgress();
		}
		
		// Null is returned both after a successful copy and when the source was missing, so
		// finishCopy shows the finish toast in either case.
		return null;
	}
	
	/**
	 * Runs on the UI thread with the doInBackground result: it broadcasts the list refresh,
	 * dismisses the dialog and finishes the context, which must be an Activity.
	 */
	protected void finishCopy(String error){
		context.sendBroadcast(new Intent("localfile_list_updata"));
		progressDialog.dismiss();
		((Activity) context).finish();
		if (error == null) {
			Toast.makeText(context,context.getResources().getString(R.string.copy_finish), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return copyInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		Toast.makeText(context, context.getResources().getString(R.string.file_no_exist), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(String result) {
		finishCopy(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CircleProgressDialog.createCircleProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.copying));
		progressDialog.show();
	}
	
	
}
