/*
 * Uploads the file being edited back to the WebDAV server in the background. onPreExecute records
 * the local copy and shows a progress dialog when an upload is expected. uploadFile then releases
 * any lock, picks the source and PUTs it to remotePath, and handleResult resets the activity's
 * pending state on the UI thread. For image items the source is the picked Uri; for other items it
 * is the local copy, sent only when its modification time differs from the activity's timestamp. A
 * null result means success or nothing to do, and "unload_error" shows a failure toast.
 */
package com.lenovo.homecloud;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileUploadTask extends AsyncTask<Void, Void, String>
{
	private File tempFile;
	/**
	 * Set in onPreExecute on the UI thread; the non-image branch of uploadFile reads it, so it
	 * relies on onPreExecute having run first.
	 */
	private File localFile;
	final FileManageActivity activity;
	
	FileUploadTask(FileManageActivity fileManageActivity)
	{
		super();
		this.activity = fileManageActivity;
	}
	
	protected String uploadFile(Void... params)
	{
		InputStream is = null;
		String errorString = null;
		
		// release the lock held on the remote file before uploading
		if (activity.lockToken != null)
		{
			try
			{
				activity.webdavClient.unlock(activity.remotePath, activity.lockToken);
				activity.lockToken = null;
				SharedPrefsHelper.setFileToken(null);
				SharedPrefsHelper.setFilePath("");
				SharedPrefsHelper.commitPreferences();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				// If unlocking fails, the upload is skipped and lockToken and the stored
				// token and path are left as they were.
				return "unload_error";
			}
		}
		
		try
		{
			if (activity.currentItem.getMimeType().contains("image"))
			{
				// An image with no picked Uri is not uploaded: its local copy is deleted and null
				// is returned as if it had succeeded.
				if (activity.pickedUri == null)
				{
					tempFile = new File(activity.homePath + activity.currentItem.getFileName());
					tempFile.delete();
					return errorString;
				}
				else
				{
					tempFile = new File(activity.pickedUri.getPath());
					// A content Uri names no file; its data is read through the content resolver.
					if ("content".equals(activity.pickedUri.getScheme()))
					{
						is = activity.getContentResolver().openInputStream(activity.pickedUri);
					}
					// When an image was picked, the old local copy under homePath is deleted and
					// the picked source is uploaded in its place.
					File otherFile = new File(activity.homePath + activity.currentItem.getFileName());
					otherFile.delete();
				}
			}
			else
			{
				// unchanged local copy: nothing to upload
				if (localFile.lastModified() == activity.timestamp)
				{
					localFile.delete();
					return errorString;
				}
				tempFile = new File(activity.homePath + activity.currentItem.getFileName());
			}
			// A file stream is opened only when the content resolver did not already supply one;
			// the finally block closes the stream from either source.
			if (is == null)
			{
				is = new FileInputStream(tempFile);
			}
			activity.webdavClient.put(activity.remotePath, is);
			// The temp file is deleted only after put returns. Any exception skips this, leaves
			// the file in place and yields "unload_error".
			tempFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorString = "unload_error";
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return errorString;
	}
	
	protected void handleResult(String errorString)
	{
		// Runs on the UI thread. pickedUri and pendingUpload are reset whatever the result, so a
		// later upload does not reuse a stale Uri.
		activity.pickedUri = null;
		activity.pendingUpload = false;
		if (activity.loadingDialog != null)
		{
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
		}
		if ("unload_error".equals(errorString))
		{
			Toast.makeText(activity.getApplicationContext(), R.string.webdav_file_upload_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		localFile = new File(activity.homePath + activity.currentItem.getFileName());
		// && binds tighter than ||, so the dialog appears either for an image with a picked Uri or
		// for any item whose local copy's modification time differs from timestamp, for example an
		// edited text file.
		if (activity.currentItem.getMimeType().contains("image") && activity.pickedUri != null  || localFile.lastModified() != activity.timestamp )
		{
			activity.loadingDialog =
			        CircleProgressDialog.showProgressDialog(activity,
			        					activity.getResources().getText(R.string.webdav_upload_file));
		}
	}

	@Override
	protected String doInBackground(Void... params)
	{
		return uploadFile(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		handleResult(result);
	}

}
