/*
 * Carries one file transfer of a given taskType and reports it by broadcast. runTask records the
 * source path, builds the progress Intent and, by type, creates a download helper (types 1, 5, 6)
 * or an upload helper (types 2, 3, 4), handing this task to it; mode 0 or 1 selects which helper.
 * runTask returns params[0], which onPostExecute passes to onTaskDone to finish the file and tell
 * SessionState.taskService to clear the entry, calling backupNext, syncUploadNext or
 * syncDownloadNext for types 3, 4 and 5. onProgressUpdate, onTaskDone and onCancelled reuse the
 * intent and sourcePath set in runTask, so they rely on runTask having run.
 */
package com.lenovo.homecloud.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.TaskDao;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DownloadTask extends ManagedAsyncTask implements CancelableTask {

	private int mode = 0;
	private Context context;
	private Intent intent;
	private int taskType;
	private long transferredBytes;
	private String sourcePath;
	private String saveDir;

	public DownloadTask(Context context, int taskType) {
		this.context = context;
		this.taskType = taskType;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The varargs array must really be a String[] at run time; an Object[] that merely holds
		// strings makes this cast throw ClassCastException.
		return runTask((String[]) params);
	}

	protected String runTask(String... params) {
		intent = new Intent("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
		intent.putExtra("task_file_uri_flag", params[0]);
		sourcePath = params[0];
		// params[0] is the source path, params[1] is passed to the helper unchanged, and params[2]
		// is the save folder. For example, type 1 with {"/pics/a.jpg", p} has no third entry, so
		// saveDir becomes AppPaths.downloadDir.
		if (taskType == 1
				|| taskType == 5
				|| taskType == 6) {
			if (params.length > 2) {
				saveDir = params[2];
			} else {
				saveDir = AppPaths.downloadDir;
			}
			if (mode == 0)
				new ResumableFileTask(context, this, params[0], params[1],
						saveDir, taskType);
			else if (mode == 1)
				new FileDownloadTask(context, this, params[0], params[1],
						taskType);
		}

		else if (taskType == 2
				|| taskType == 3
				|| taskType == 4) {
			// Uploads have no default folder, so fewer than three params throws
			// ArrayIndexOutOfBoundsException.
			saveDir = params[2];
			if (mode == 0)
				new FileUploadTask(context, this, params[0], params[1],
						saveDir, taskType);
			else if (mode == 1)
				new Base64UploadTask(context, this, params[0], params[1],
						saveDir, taskType);
		}
		return params[0];
	}

	/**
	 * Only onCancelled reads this value, writing it into the stored transfer record.
	 */
	public void setTransferredBytes(long transferredBytes) {
		this.transferredBytes = transferredBytes;
	}

	@Override
	protected void onPostExecute(Object result) {
		onTaskDone((String) result);
	}

	/**
	 * Adapts CancelableTask to the inherited cancel and isCancelled.
	 */
	@Override
	public boolean cancelTask(boolean mayInterruptIfRunning) {
		return cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isTaskCancelled() {
		return isCancelled();
	}

	/**
	 * Example for type 1: savePath "/pics/a.jpg" with saveDir "/sdcard/dl" gives the name "a.jpg",
	 * so "/sdcard/dl/a.jpg.tmp" is renamed to "/sdcard/dl/a.jpg" before the flag 1 broadcast. A
	 * path without a separator keeps its whole text, since lastIndexOf gives -1 and adding 1 makes
	 * 0.
	 */
	protected void onTaskDone(String savePath) {
		if (taskType == 1) {
			intent.putExtra("flag", 1);
			File _tempFile = new File(saveDir + File.separator
					+ savePath.substring(savePath.lastIndexOf(File.separator) + 1)
					+ ".tmp");
			File _newFile = new File(saveDir + File.separator
					+ savePath.substring(savePath.lastIndexOf(File.separator) + 1));
			_tempFile.renameTo(_newFile);
			context.sendBroadcast(intent);
			SessionState.taskService.cancelDownloadAndClean(sourcePath,
					taskType, true, saveDir);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ _newFile)));
		}
		else if (taskType == 6) {
			intent.putExtra("flag", 10);
			// Type 6 lands in AppPaths.shareCacheDir instead of saveDir and also sends the final
			// path as filePath with flag 10.
			File _tempFile = new File(AppPaths.shareCacheDir + File.separator
					+ savePath.substring(savePath.lastIndexOf(File.separator) + 1)
					+ ".tmp");
			File _newFile = new File(AppPaths.shareCacheDir + File.separator
					+ savePath.substring(savePath.lastIndexOf(File.separator) + 1));
			_tempFile.renameTo(_newFile);
			intent.putExtra(
					"filePath",
					AppPaths.shareCacheDir
							+ File.separator
							+ savePath.substring(savePath.lastIndexOf(File.separator) + 1));
			context.sendBroadcast(intent);
			SessionState.taskService.cancelDownload(sourcePath, taskType, true);

		} else if (taskType == 2) {
			intent.putExtra("flag", 3);
			context.sendBroadcast(intent);
			SessionState.taskService.cancelUpload(sourcePath, taskType);
		} else if (taskType == 3) {
			Log.e("jdoe", "onPostExecute");
			intent.putExtra("flag", 3);
			context.sendBroadcast(intent);
			// Type 3 clears its upload and moves on to the next backup only while Wi-Fi is
			// connected.
			if (WifyReceiver.isWifiConnected(context)) {
				SessionState.taskService.cancelUpload(sourcePath, taskType);
				SessionState.taskService.backupNext();
			}
		} else if (taskType == 4) {

			intent.putExtra("flag", 3);
			context.sendBroadcast(intent);
			SessionState.taskService.cancelUpload(sourcePath, taskType);
			SessionState.taskService.syncUploadNext();
		} else if (taskType == 5) {

			intent.putExtra("flag", 1);
			// Type 5 keeps the path below the sync folder from FileTools.stripSyncFolder, not just
			// the file name, and renames the .tmp file inside the application's sync folder.
			File _tempFile = new File(
					((BeaconApplication) context.getApplicationContext())
							.getSyncFolder()
							+ File.separator
							+ FileTools.stripSyncFolder(context, savePath, 1)
							+ ".tmp");
			File _newFile = new File(
					((BeaconApplication) context.getApplicationContext())
							.getSyncFolder()
							+ File.separator
							+ FileTools.stripSyncFolder(context, savePath, 1));
			_tempFile.renameTo(_newFile);
			context.sendBroadcast(intent);
			SessionState.taskService.cancelDownload(sourcePath, taskType, true);
			SessionState.taskService.syncDownloadNext();

		}
		super.onPostExecute(savePath);
	}

	/**
	 * Progress flags are 2 for type 1, 6 for type 6, 4 for type 2, 5 for type 3 and 9 for types 4
	 * and 5. The floored values go out as strings, so 42.7 becomes "42.0". The same intent is
	 * reused, so extras from earlier calls stay on it.
	 */
	protected void onProgressUpdate(Float... progress) {
		if (taskType == 1) {
			intent.putExtra("task_file_progress_flag",
					String.valueOf(Math.floor(progress[0])));
			intent.putExtra("task_file_tran_flag",
					String.valueOf(Math.floor(progress[1])));
			intent.putExtra("flag", 2);
		}
		else if (taskType == 6) {
			intent.putExtra("task_file_progress_flag",
					String.valueOf(Math.floor(progress[0])));
			intent.putExtra("task_file_tran_flag",
					String.valueOf(Math.floor(progress[1])));
			intent.putExtra("flag", 6);
		} else if (taskType == 2) {
			intent.putExtra("task_file_progress_flag",
					String.valueOf(Math.floor(progress[0])));
			intent.putExtra("task_file_tran_flag",
					String.valueOf(Math.floor(progress[1])));
			intent.putExtra("flag", 4);
		} else if (taskType == 3) {
			intent.putExtra("task_file_progress_flag",
					String.valueOf(Math.floor(progress[0])));
			intent.putExtra("task_file_tran_flag",
					String.valueOf(Math.floor(progress[1])));
			intent.putExtra("flag", 5);
		} else if (taskType == 5
				|| taskType == 4) {
			intent.putExtra("task_file_progress_flag",
					String.valueOf(Math.floor(progress[0])));
			intent.putExtra("task_file_tran_flag",
					String.valueOf(Math.floor(progress[1])));
			intent.putExtra("flag", 9);
		}

		// Values of zero or less take extra steps. Type 2 records the whole-number part as a
		// warning key, for example -3.0 gives "-3" and -3L. Type 1 records 0L. Types 3, 4 and 5
		// drop the entry and move to their next item while Wi-Fi is connected.
		if (progress[0] <= 0) {
			if (taskType == 2) {
				long key = Long.parseLong(String.valueOf(progress[0])
						.substring(0,
								String.valueOf(progress[0]).lastIndexOf(".")));
				SessionState.taskService.markTaskWarning(sourcePath, taskType,
						key);
			} else if (taskType == 1) {
				SessionState.taskService.markTaskWarning(sourcePath, taskType,
						0L);

			} else if (taskType == 3) {

				if (WifyReceiver.isWifiConnected(context)) {
					SessionState.taskService
							.cancelUpload(sourcePath, taskType);
					SessionState.taskService.backupNext();
				}

			}

			else if (taskType == 4) {

				if (WifyReceiver.isWifiConnected(context)) {
					SessionState.taskService
							.cancelUpload(sourcePath, taskType);
					SessionState.taskService.syncUploadNext();
				}

			}

			else if (taskType == 5) {

				if (WifyReceiver.isWifiConnected(context)) {
					// Type 5 first sets sync phase 1 when progress[1] equals 0x37.
					if (progress.length > 1 && progress[1] == 0x37) {
						SessionState.taskService
								.setSyncPhase(1);
					}
					SessionState.taskService
							.cancelUpload(sourcePath, taskType);
					SessionState.taskService.syncDownloadNext();
				}
			}
		}

		context.sendBroadcast(intent);

		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	/**
	 * An element that is not a Float makes Arrays.copyOf throw ArrayStoreException.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		// publishProgress hands the values on as an Object[]; they are Floats.
		onProgressUpdate(Arrays.copyOf(values, values.length, Float[].class));
	}

	@Override
	protected void onCancelled() {
		Log.e("jdoe", "cancel!");
		// Writes transferredBytes, which stays 0 unless setTransferredBytes was called, into the
		// first matching record.
		List<TransferRecord> mTasks = TaskDao.queryTasks(context, taskType, sourcePath);
		
		// A null or empty query result leaves the records unchanged.
		if(mTasks != null && mTasks.size() > 0){
			TransferRecord mTask = mTasks.get(0);
			mTask.setTransferredBytes(transferredBytes);
			
			TaskDao.updateTask(context, mTask);
		}
		super.onCancelled();
	}

}
