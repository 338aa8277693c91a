/*
 * Runs two background jobs for the app: camera backup, which uploads new camera files to a backup
 * folder on the server, and two-way sync between a local sync folder and a server folder. Server
 * replies arrive in onMessageReply, keyed by request id, and each reply moves a job one step. For
 * sync, reply 33 scans the local folder and asks for the remote list. Reply 56 diffs the two lists
 * into syncQueue. Reply 57 stores the queue and starts downloads, local folder changes, remote
 * deletes and folder adds, then uploads. Reply 58 rescans and saves the folder records. Running
 * transfers are kept in taskMap, pending ones in the TaskDao table, and progress goes out as
 * backupIntent and syncIntent broadcasts.
 */
package com.lenovo.homecloud.asynctask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.StartActivity;
import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.ProfileData;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.TaskDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies are delivered to this instance as a RequestListener; the binder, the handler and
 * the alarm receiver are all built around it.
 */
public class TaskService extends Service implements RequestListener {

	/** local records that also exist on the server */
	List existingRecords;
	/** records to delete on the server */
	List remoteDeleteList;
	/** folders to create on the server */
	List remoteAddList;
	/**
	 * Set to zero in checkRemoteItems just before one lock-check request is sent for each record
	 * in existingRecords.
	 */
	int statusReplyCount;
	/**
	 * Built in onCreate; each backup state change puts the "backup_status" extra on it and
	 * broadcasts it, so onCreate must run before any status is sent.
	 */
	private Intent backupIntent;
	/**
	 * Built in onCreate and broadcast by notifySyncStatus with "sync_status" and "sync_erroe"
	 * extras.
	 */
	private Intent syncIntent;
	/**
	 * 0 idle, 1 after checkBackup sends its request, 2 while uploading, 3 after a backup pause on
	 * Wi-Fi, 4 after pauseAll; checkBackup only starts from 0.
	 */
	private int backupStatus;
	/**
	 * Last record of type 3 handed to addUpload; continueBackup resumes from it and
	 * pauseTask(null) pauses it.
	 */
	private TransferRecord currentBackupItem;
	/**
	 * Last type 4 record passed to addUpload or type 5 record passed to addDownload;
	 * startSyncSession clears it, and continueSync uses null to mean the sync has not begun.
	 */
	private TransferRecord currentSyncItem;
	/**
	 * Sum of the file sizes in backupQueue, computed in startBackupCycle; for files of 100 and 250
	 * bytes it is 350.
	 */
	private long backupTotalBytes;
	private long backedUpBytes;
	/**
	 * Summed in reply 57 over every queued transfer, while downloadTotalBytes counts only the type
	 * 5 ones and is compared with free space; both are reset in startSyncSession.
	 */
	private long syncTotalBytes;
	private long downloadTotalBytes;
	private long syncedBytes;
	/**
	 * Only notifySyncStatus sets it: 0 session ended, 1 started, 2 transferring, 3 paused on
	 * Wi-Fi, 4 paused without Wi-Fi. startSyncSession only runs while it is 0.
	 */
	int syncState;
	/**
	 * Read from TelephonyManager in onCreate and sent with every sync directory request.
	 */
	String deviceId;
	/**
	 * Holds only the most recent request; loops that send several overwrite it, so onDestroy can
	 * cancel just the last one.
	 */
	SoapRequestTask currentRequest;
	/**
	 * Lock-check requests from checkRemoteItems; any still running are cancelled on destroy.
	 */
	private List statusRequests;
	/**
	 * First-level folders of the camera folder, refilled on each listCameraFiles call.
	 */
	private List cameraSubFolders;
	/**
	 * Chooses which camera folder listCameraFiles reads; startBackupCycle flips it when a pass
	 * finds nothing to back up.
	 */
	private boolean useExtCamera;
	/**
	 * Created in onCreate before watchFolder adds to it; stopFileWatchers stops every entry.
	 */
	private List fileWatchers;
	/**
	 * Local camera files and the "file" entries of the remote backup listing; buildBackupList
	 * needs both lists to be non-null.
	 */
	private List localBackupFiles;
	private List remoteBackupFiles;
	/**
	 * Uploads produced by buildBackupList; all are inserted into the task table, but only the
	 * first is started directly.
	 */
	private List backupQueue;
	/**
	 * The scanned sync folder plus the cached records marked "del" by collectDeletedRecords.
	 */
	private List localSyncRecords;
	/**
	 * Rescan after a finished sync, written back to the cache table in reply 58.
	 */
	private List scannedRecords;
	/**
	 * Parsed from reply 56 with paths made relative by stripSyncFolder, so they compare with local
	 * paths.
	 */
	private List remoteSyncRecords;
	/**
	 * Transfers returned by buildSyncDiff: type 5 downloads and type 4 uploads.
	 */
	private List syncQueue;
	/** folders to add or delete in the local sync folder */
	private List localFolderOps;

	/**
	 * Values of the table in getActionCode, and the case labels of the switches in
	 * buildSyncDiff.
	 */
	private final int actionNone = 0;
	private final int actionDownload = 1;
	private final int actionUpload = 2;
	private final int actionConflict = 3;
	private final int actionUpdateLocked = 4;
	private final int actionLockedUpdate = 5;
	private final int actionDeleteLocked = 6;
	private final int actionDeleteLocal = 7;
	private final int actionDeleteRemote = 8;
	private final String statusNone = "none";
	private final String statusAdd = "add";
	private final String statusUpdate = "update";
	private final String statusDel = "del";
	private final String statusLock = "lock";
	/**
	 * taskMap keys join a transfer path and its task type with this text, as in "photo.jpg|3".
	 */
	private final String keySeparator = "|";

	/**
	 * Returned by onBind, so bound clients reach this service through it.
	 */
	private TaskBinder serviceBinder = new TaskBinder(this);
	/**
	 * Maps "path|type" to the running task; addDownload and addUpload check it so the same
	 * transfer is not started twice.
	 */
	private HashMap taskMap = new HashMap();

	/**
	 * -1 means no error; notifySyncStatus stores the error it is given here.
	 */
	private int syncErrorCode = -1;
	/** flag of sync errors */
	private int errorCount = 0;
	/**
	 * beginSync sets 0; when it is 1, the end of the uploads finishes the session with status 0
	 * and no syncDirDone request.
	 */
	private int syncPhase = 0;
	/**
	 * When set, backupNext starts a fresh checkBackup once the type 3 tasks run out; checkBackup
	 * clears it.
	 */
	private boolean backupRecheckPending = false;
	private SyncAlarmReceiver alarmReceiver = new SyncAlarmReceiver(this);
	/**
	 * The same action text is written out in scheduleSyncAlarm and registerAlarmReceiver, so
	 * changing it here alone would not redirect the alarm.
	 */
	private final String alarmAction = "com.lenovo.homecloud.asynctask.syncalarmreceiver";
	/**
	 * 5 * 60 * 1000 = 300000 ms; notifySyncStatus uses it as the repeat delay when the frequency
	 * flag is "0".
	 */
	private final int alarmInterval = 5 * 60 * 1000;
	/**
	 * Messages 0 and 1 are posted with delays; message 1 is removed whenever alarm mode takes
	 * over, a session starts, or the service stops.
	 */
	private ServiceHandler handler = new ServiceHandler(this, this);

	/**
	 * Returns null unless the chosen folder exists and is a readable and writable directory.
	 * Otherwise it returns the matching files of the folder and of its first-level subfolders.
	 */
	private List listCameraFiles() {// 相机目录下的文件列表
		File localFile;
		if (useExtCamera) {
			localFile = new File(
					((BeaconApplication) getApplication()).getCamaraFolderEx());
		} else {
			localFile = new File(
					((BeaconApplication) getApplication()).getCamaraFolder());
		}
		if (localFile.exists() && localFile.isDirectory()
				&& localFile.canRead() && localFile.canWrite()) {
			// Reset before the first pass so collectMediaFiles can gather this scan's subfolders
			// into it.
			cameraSubFolders = new ArrayList();
			File[] arrayOfFile = localFile.listFiles();
			List localList = new ArrayList();

			// listFiles returns null on an I/O error, and then only the subfolder pass runs, over
			// an empty list.
			if (arrayOfFile != null) {
				collectMediaFiles(arrayOfFile, localList, true);
			}

			for (File file : (List<File>) cameraSubFolders) {
				// False here keeps the second pass from collecting deeper folders, so scanning
				// stops at one level down.
				collectMediaFiles(file.listFiles(), localList, false);
			}

			return localList;
		}
		// A null list makes buildBackupList return an empty list, and startBackupCycle then tries
		// the other folder.
		return null;
	}

	/**
	 * The listing of the backup path comes back through onMessageReply, with this service as
	 * listener.
	 */
	private void requestBackupList() {// 到服务器端目录下获取文件列表
		ServiceRequestFactory.getInstance().fileListGet(
				((BeaconApplication) getApplication()).getBacKUpPath(),
				this);
	}

	/** build the list needed to backup,return it */
	private List buildBackupList() {
		// a local file whose name already exists remotely with other content
		// is uploaded as name(n).ext, n being one above the highest remote n
		List localList = new ArrayList();
		// Accepts a run of digits, the number between parentheses in names like "IMG(2).jpg".
		Pattern pat = Pattern.compile("[0-9]*");
		if (this.localBackupFiles != null && this.remoteBackupFiles != null) {
			for (TransferRecord localItem : (List<TransferRecord>) localBackupFiles) {
				String localName = localItem.getFileName();
				long localSize = localItem.getFileSize();
				String localTime = localItem.getModifiedTime();
				// found1 means the same name with equal size and equal time after
				// convertDateFormat; found2 means a numbered copy with equal size and equal raw
				// time text. Either one skips the file.
				boolean found1 = false;
				boolean found2 = false;
				// -1 means no remote name clashes; otherwise it is the highest copy number seen.
				// For local "IMG.jpg" against remote "IMG.jpg" with other content and
				// "IMG(2).jpg", it ends at 2 and the upload is named "IMG(3).jpg".
				int max = -1;
				for (TransferRecord remoteItem : (List<TransferRecord>) remoteBackupFiles) {
					String remoteName = remoteItem.getFileName();
					long remoteSize = remoteItem.getFileSize();
					String remoteTime = remoteItem.getModifiedTime();
					int sIndexParentheses = remoteName.lastIndexOf("(");
					if (sIndexParentheses != -1) {
						int eIndexParentheses = remoteName.lastIndexOf(")");
						if (eIndexParentheses != -1
								&& sIndexParentheses < eIndexParentheses) {
							String tmpString = remoteName.substring(
									sIndexParentheses + 1, eIndexParentheses);
							if (pat.matcher(tmpString).matches()
									&& localName.equals(remoteName.substring(0, sIndexParentheses)
											+ remoteName.substring(eIndexParentheses + 1))) {
								if (Integer.parseInt(tmpString) > max)
									max = Integer.parseInt(tmpString);

								if (localSize == remoteSize
										&& localTime.equals(remoteTime))
									found2 = true;
							}
						}
					}

					if (localName.equals(remoteName)) {
						if (localSize == remoteSize
								&& FileTools.convertDateFormat(localTime).equals(FileTools.convertDateFormat(remoteTime))) {
							found1 = true;
							continue;
						}
						// Same name with different content and no numbered copy seen yet: 0 makes
						// the new name end in "(1)". A higher number seen earlier or later wins,
						// because max only grows.
						if (max == -1) // 相当于覆盖服务器端文件
							max = 0;
					}
				}

				if (!found1 && !found2) {
					// No clash at all, so the file keeps its own name in the backup path.
					if (max == -1) {
						TransferRecord item = new TransferRecord();
						item.setFileName(localName);
						item.setFileSize(localSize);
						item.setModifiedTime(localTime);
						// Type 3 marks a backup upload; addUpload records type 3 items as
						// currentBackupItem and backupNext queries type 3 rows.
						item.setTaskType(3);
						item.setPause("0");
						item.setTransferredBytes(0L);
						item.setFilePath(((BeaconApplication) getApplication()).getBacKUpPath()
								+ File.separator + localName);
						item.setLocalPath(localItem.getLocalPath());
						localList.add(item);
						continue;
					}
					TransferRecord item = new TransferRecord();
					item.setFileSize(localSize);
					item.setTaskType(3);
					item.setModifiedTime(localTime);
					item.setPause("0");
					item.setTransferredBytes(0L);
					item.setLocalPath(localItem.getLocalPath());
					// 拼接一个包含（max+1）的文件名出来
					StringBuffer string = new StringBuffer(localName);
					// Inserts before the first dot, so "a.b.jpg" becomes "a(1).b.jpg"; a name
					// without a dot gets the number at its end.
					int index = localName.indexOf('.');
					if (index == -1)
						index = localName.length();
					max++;
					string.insert(index, "(" + String.valueOf(max) + ")");
					item.setFileName(string.toString());
					item.setFilePath(((BeaconApplication) getApplication()).getBacKUpPath()
							+ File.separator + string.toString());
					localList.add(item);
				}
			}
			return localList;
		}
		return localList;
	}

	/** records known in the cache table but gone from the sync folder are marked as deleted */
	private void collectDeletedRecords() {
		// The null filter lists every cached record from the previous completed sync.
		List records = TaskDao.listFileRecords(this, null);
		if (records != null) {
			List deletedList = new ArrayList();
			for (ProfileData dbItem : (List<ProfileData>) records) {
				String path = dbItem.getFilePath();
				boolean found = false;
				for (ProfileData file : (List<ProfileData>) localSyncRecords) {
					// Matches on the relative path; a null cached path never matches and is always
					// marked deleted.
					if (path != null && path.equals(file.getFilePath())) {
						found = true;
					}
				}

				if (!found) {
					dbItem.setSyncStatus("del");
					deletedList.add(dbItem);
				}
			}
			// Appended after the scan, so buildSyncDiff sees the local deletions with status
			// "del".
			localSyncRecords.addAll(deletedList);
		}
	}

	/**
	 * Collects local records whose path also exists on the server and sends one lock check per
	 * record, each with its own ResultListener. With none to check it sends syncDirStart at once.
	 */
	private void checkRemoteItems() {// 确定服务器上已存在的本地文件
		for (ProfileData localFile : (List<ProfileData>) localSyncRecords) {
			boolean found = false;
			for (ProfileData remoteFile : (List<ProfileData>) remoteSyncRecords) {
				if (remoteFile.getFilePath().equals(localFile.getFilePath())) {
					found = true;
					break;
				}
			}

			if (found)
				existingRecords.add(localFile);
		}

		// existingRecords is created fresh in buildSyncDiff, which calls this method, so it is
		// never null here.
		if (existingRecords != null && existingRecords.size() > 0) {
			// 如果该本地文件在服务器已有，获取服务器端的状态
			statusReplyCount = 0;
			statusRequests = new ArrayList();
			for (ProfileData localFile : (List<ProfileData>) existingRecords) {
				statusRequests.add(ServiceRequestFactory.getInstance().fileLockCheck(
						localFile.getFilePath(),
						new ResultListener(this, localFile)));
			}
			return;
		}
		currentRequest = ServiceRequestFactory.getInstance().syncDirStart(deviceId, this);
	}

	/** compares the remote and local records and returns the transfer list */
	private List buildSyncDiff() {
		// All four output lists are rebuilt on each call, so no result from an earlier session is
		// carried over.
		List diffList = new ArrayList();
		existingRecords = new ArrayList();
		localFolderOps = new ArrayList();
		remoteDeleteList = new ArrayList();
		remoteAddList = new ArrayList();

		// The first pass walks the remote records and the second walks the local records with no
		// remote match. A path found on both sides is only handled in the first pass.
		if (localSyncRecords != null && remoteSyncRecords != null) {
			for (ProfileData remoteFile : (List<ProfileData>) remoteSyncRecords) {
				ProfileData localFile = null;
				for (ProfileData dbFile : (List<ProfileData>) localSyncRecords) {
					if (remoteFile.getFilePath().equals(dbFile.getFilePath())) {
						localFile = dbFile;
						break;
					}
				}

				if (localFile != null) {
					// Lock "1" on either side overrides the status with "lock". Local "update"
					// with remote "none" looks up [2][0] = 2, an upload; local "del" with remote
					// "none" gives [3][0] = 8, a remote delete.
					switch (getActionCode("1".equals(localFile.getLockStatus()) ? "lock" : localFile.getSyncStatus(),
							"1".equals(remoteFile.getLockStatus()) ? "lock" : remoteFile.getSyncStatus())) {
					case actionDownload:
						// Type "1" is a folder, as set by the folder scans for directories; a
						// changed folder only needs creating locally, never downloading.
						if ("1".equals(localFile.getType())) {
							if (!remoteFile.getModifiedTime().equals(localFile.getModifiedTime()))
								localFolderOps.add(createLocalAddRecord(localFile.getFilePath()));
							break;
						}
						// A file is queued for download only when both its time and its size
						// differ from the local copy.
						if (!remoteFile.getModifiedTime().equals(localFile.getModifiedTime())
								&& !remoteFile.getSize().equals(localFile.getSize()))
							diffList.add(createDownloadItem(remoteFile));
						break;
					case actionUpload:
						if ("1".equals(localFile.getType())) {
							remoteAddList.add(createRemoteAddRecord(localFile));
							break;
						}
						diffList.add(createUploadItem(localFile));
						break;
					case actionConflict:// both sides modified
						resolveConflict(diffList, remoteFile, localFile);
						break;
					case actionDeleteLocal:
						localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
						break;
					case actionDeleteRemote:
						remoteDeleteList.add(createRemoteDeleteRecord(localFile));
						break;
					default:
						break;
					}
				} else {
					// A path only on the server counts as local "none": remote "add" or "update"
					// gives [0][1] or [0][2] = 1, a download, while remote "del" gives 7, which
					// falls to default here.
					switch (getActionCode("none",
							"1".equals(remoteFile.getLockStatus()) ? "lock" : remoteFile.getSyncStatus())) {
					case actionDownload:
						if ("1".equals(remoteFile.getType())) {
							localFolderOps.add(createLocalAddRecord(remoteFile.getFilePath()));
							break;
						}
						diffList.add(createDownloadItem(remoteFile));
						break;
					default:
						break;
					}
				}
			}

			for (ProfileData localFile : (List<ProfileData>) localSyncRecords) {
				ProfileData remoteFile = null;
				for (ProfileData dbFile : (List<ProfileData>) remoteSyncRecords) {
					if (dbFile.getFilePath().equals(localFile.getFilePath())) {
						remoteFile = dbFile;
						break;
					}
				}

				// server文件夹的文件中不存在当前遍历到的本地项
				if (remoteFile == null) {
					// A local-only path: "del" is still sent to the server as a delete, and "add"
					// becomes an upload or a remote folder add.
					if ("del".equals(localFile.getSyncStatus())) {
						remoteDeleteList.add(createRemoteDeleteRecord(localFile));
					} else if ("add".equals(localFile.getSyncStatus())) {
						if ("1".equals(localFile.getType()))
							remoteAddList.add(createRemoteAddRecord(localFile));
						else
							diffList.add(createUploadItem(localFile));
					} else if ("update".equals(localFile.getSyncStatus())) {
						if ("1".equals(localFile.getType())) {
							remoteAddList.add(createRemoteAddRecord(localFile));
						} else {
							remoteDeleteList.add(createRemoteDeleteRecord(localFile));
							diffList.add(createUploadItem(localFile));
						}
					}
				}
			}

			// Sends the lock checks or syncDirStart before returning, using existingRecords built
			// in this call.
			checkRemoteItems();
			return diffList;
		}
		return diffList;
	}

	/**
	 * 
	 * @return false if a local folder could not be created
	 */
	private boolean prepareLocalFolders() {
		// Entries with status "del" remove their local folder if it exists and "add" entries
		// create one; any other status is skipped. The first failed mkdirs stops the loop and
		// returns false.
		for (ProfileData file : (List<ProfileData>) this.localFolderOps) {
			File folder = new File(((BeaconApplication) getApplication()).getSyncFolder()
					+ File.separator + file.getFilePath());
			// Paths from server data may resolve outside the sync folder; such entries are logged
			// and skipped rather than created or deleted.
			if (!isInsideSyncFolder(folder)) {
				Log.e("syncdev", "skip dir " + folder.getPath());
				continue;
			}
			if (!"add".equals(file.getSyncStatus())) {
				if ("del".equals(file.getSyncStatus()) && folder.exists()) {
					FileTools.deleteDirectory(folder.getAbsolutePath());
				}
				continue;
			}
			if (!folder.exists() && !folder.mkdirs()) {
				Log.e("syncdev", "create dir " + folder.getPath() + " fail!!!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/s/sync2"
	 * from passing for base "/s/sync", and the length test rejects the base itself. "/s/sync/../x"
	 * resolves to "/s/x" and fails; an IOException also gives false.
	 */
	private boolean isInsideSyncFolder(File target) {
		try {
			String base = new File(((BeaconApplication) getApplication()).getSyncFolder()).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix) && path.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 
	 * @return index of the first upload item, -1 if there is none
	 */
	private int findNextUploadIndex() {
		// Linear scan for the first type 4 entry, which lets uploads start even when downloads sit
		// at the head of the queue.
		for (int index = 0; index < syncQueue.size(); index++) {
			if (((TransferRecord) syncQueue.get(index)).getTaskType() == 4)
				return index;
		}
		return -1;
	}

	private void deleteRemoteItems() {
		// One listener is shared by every delete request sent below.
		SyncListener msg = new SyncListener(this);
		if (remoteDeleteList != null && remoteDeleteList.size() > 0) {
			for (ProfileData item : (List<ProfileData>) remoteDeleteList) {
				// Only "del" entries are sent; folders (type "1") use dirDelete and files (type
				// "0") use fileDelete.
				if ("del".equals(item.getSyncStatus())) {
					if ("1".equals(item.getType())) {
						// 文件夹
						currentRequest = ServiceRequestFactory.getInstance()
								.dirDelete(((BeaconApplication) getApplication()).getHccSyncFolder()
										+ File.separator + item.getFilePath(), msg);
						continue;
					}
					if ("0".equals(item.getType())) {
						// 文件
						currentRequest = ServiceRequestFactory.getInstance()
								.fileDelete(((BeaconApplication) getApplication()).getHccSyncFolder()
										+ File.separator + item.getFilePath(), msg);
					}
				}
			}
			// After sending deletes this returns without going on to folder adds or uploads
			// itself.
			return;
		}
		// With nothing to delete remotely, the chain moves on to remote folder adds, or straight
		// to uploads when there are none.
		if (remoteAddList != null && remoteAddList.size() > 0) {
			createRemoteFolders();
		} else {
			processSyncQueue(4);
		}
	}

	/**
	 * Sends dirAdd for each "add" entry with the sync folder prefix; with none it goes straight to
	 * the upload step.
	 */
	final void createRemoteFolders() {
		SyncListener msg = new SyncListener(this);
		if (remoteAddList != null && remoteAddList.size() > 0) {
			for (ProfileData item : (List<ProfileData>) remoteAddList) {
				if ("add".equals(item.getSyncStatus())) {
					currentRequest = ServiceRequestFactory.getInstance()
							.dirAdd(((BeaconApplication) getApplication()).getHccSyncFolder()
									+ File.separator + item.getFilePath(), msg);
				}
			}
			return;
		}
		processSyncQueue(4);
	}

	/**
	 * Runs the local folder changes first, so local deletions and folder creations happen before
	 * any download writes into those paths.
	 */
	private void beginSync() {
		setSyncPhase(0);
		if (prepareLocalFolders()) {
			processSyncQueue(5);
		} else {
			// A local folder that could not be created ends the session with status 0 and error 2.
			notifySyncStatus(0, 2);// stop and prompt user
		}
	}

	private void scheduleSyncAlarm() {
		// The same action and request code 0 give the same PendingIntent, so cancel removes an
		// alarm set earlier before the new one. RTC_WAKEUP takes a wall-clock time in
		// milliseconds. A flag other than "1" or "2" leaves no alarm set.
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.lenovo.homecloud.asynctask.syncalarmreceiver"), 0);
		AlarmManager localAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		localAlarmManager.cancel(localPendingIntent);

		if ("1".equals(SessionState.syncFrequencyFlag)) {
			localAlarmManager.set(AlarmManager.RTC_WAKEUP,
					FileTools.getNextSyncTime(this, 1),
					localPendingIntent);
		} else if ("2".equals(SessionState.syncFrequencyFlag)) {
			// 每天同步一次的
			localAlarmManager.set(AlarmManager.RTC_WAKEUP,
					FileTools.getNextSyncTime(this, 0),
					localPendingIntent);
		}
	}

	/**
	 * Called when the frequency flag is not "0"; applySyncFrequency catches the exception
	 * unregisterReceiver throws if the receiver was never registered.
	 */
	private void registerAlarmReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"com.lenovo.homecloud.asynctask.syncalarmreceiver");
		registerReceiver(alarmReceiver, intentFilter);
	}

	private void unregisterAlarmReceiver() {
		unregisterReceiver(alarmReceiver);
	}

	/** looks up the action for a local and a remote status, -1 for an unknown status */
	private int getActionCode(String local, String remote) {
		int[][] actionCodes = { { 0, 1, 1, 7, 0 }, { 2, 3, 3, 3, 0 },
				{ 2, 3, 3, 3, 4 }, { 8, 3, 3, 0, 6 }, { 0, 0, 5, 6, 0 } };

		HashMap valuesMap = new HashMap();
		valuesMap.put("none", 0);
		valuesMap.put("add", 1);
		valuesMap.put("update", 2);
		valuesMap.put("del", 3);
		valuesMap.put("lock", 4);

		return valuesMap.containsKey(local) && valuesMap.containsKey(remote)
				? actionCodes[((Integer) valuesMap.get(local)).intValue()][((Integer) valuesMap.get(remote)).intValue()]
				: -1;
	}

	/** compares a scanned record with the cache table */
	private String determineSyncStatus(ProfileData file) {
		// Uses the first cached row returned for the record. A differing modified time gives
		// "update", an equal time gives "none", and no row gives "add".
		List dblist = TaskDao.listFileRecords(this, file);
		String localStatus;
		if (dblist != null && dblist.size() > 0) {
			ProfileData dbFile = (ProfileData) dblist.get(0);
			// Times are millisecond values stored as text, compared as strings, so "1000" and
			// "1000" count as unchanged.
			localStatus = dbFile != null && !dbFile.getModifiedTime().equals(file.getModifiedTime())
					? "update" : "none";
		} else {
			localStatus = "add";
		}
		return localStatus;
	}

	void notifySyncStatus(int status, int error) {
		syncErrorCode = error;
		syncState = status;
		syncIntent.putExtra("sync_status", syncState);
		// Any counted error forces 1 into the broadcast, whatever error value the caller passed.
		syncIntent.putExtra("sync_erroe", errorCount != 0 ? 1 : error);
		sendBroadcast(syncIntent);
		// Status 0 ends a session. With the sync frequency flag "0" the handler is asked again after
		// alarmInterval, five minutes; otherwise the next alarm is set.
		if (status == 0) {
			if (!"0".equals(SessionState.syncFrequencyFlag)) {
				scheduleSyncAlarm();
			} else {
				handler.sendEmptyMessageDelayed(1, alarmInterval);
			}
		}
	}

	/** resolves items changed on both sides according to the conflict policy */
	private void resolveConflict(List diffList, ProfileData remoteFile, ProfileData localFile) {
		if ("add".equals(remoteFile.getSyncStatus()) && "add".equals(localFile.getSyncStatus())
				|| "add".equals(remoteFile.getSyncStatus()) && "update".equals(localFile.getSyncStatus())
				|| "update".equals(remoteFile.getSyncStatus()) && "add".equals(localFile.getSyncStatus())
				|| "update".equals(remoteFile.getSyncStatus()) && "update".equals(localFile.getSyncStatus())) {
			switch (Integer.parseInt(SessionState.syncRuleFlag)) {
			case 0:
				// Remote 2000 against local 1000 takes the remote copy; equal times fall through,
				// so the local copy wins a tie.
				if (Long.parseLong(remoteFile.getModifiedTime()) > Long.parseLong(localFile.getModifiedTime())) {
					if ("1".equals(remoteFile.getType())) {
						// A local delete record comes before the add or download, because
						// beginSync applies the folder changes before downloads start.
						localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
						localFolderOps.add(createLocalAddRecord(localFile.getFilePath()));
						break;
					}
					if ("0".equals(remoteFile.getType())) {
						localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
						diffList.add(createDownloadItem(remoteFile));
					}
					break;
				}
				if ("1".equals(remoteFile.getType())) {
					// Keeping the local side deletes the remote entry first and then re-adds it
					// from the local copy.
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					remoteAddList.add(createRemoteAddRecord(localFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					diffList.add(createUploadItem(localFile));
				}
				break;
			case 1:
				if ("1".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					remoteAddList.add(createRemoteAddRecord(localFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					diffList.add(createUploadItem(localFile));
				}
				break;
			case 2:
				if ("1".equals(remoteFile.getType())) {
					localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
					localFolderOps.add(createLocalAddRecord(localFile.getFilePath()));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
					diffList.add(createDownloadItem(remoteFile));
				}
				break;
			default:
				break;
			}
		} else if ("add".equals(remoteFile.getSyncStatus()) && "del".equals(localFile.getSyncStatus())
				|| "update".equals(remoteFile.getSyncStatus()) && "del".equals(localFile.getSyncStatus())) {
			switch (Integer.parseInt(SessionState.syncRuleFlag)) {
			case 0:
				// The remote change is kept only when it is newer than the local deletion;
				// otherwise the deletion is repeated on the server.
				if (Long.parseLong(remoteFile.getModifiedTime()) > Long.parseLong(localFile.getModifiedTime())) {
					if ("1".equals(remoteFile.getType())) {
						localFolderOps.add(createLocalAddRecord(localFile.getFilePath()));
						break;
					}
					if ("0".equals(remoteFile.getType())) {
						diffList.add(createDownloadItem(remoteFile));
					}
					break;
				}
				if ("1".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
				}
				break;
			case 1:
				if ("1".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					remoteDeleteList.add(createRemoteDeleteRecord(remoteFile));
				}
				break;
			case 2:
				if ("1".equals(remoteFile.getType())) {
					localFolderOps.add(createLocalAddRecord(localFile.getFilePath()));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					diffList.add(createDownloadItem(remoteFile));
				}
				break;
			default:
				break;
			}
		} else if ("del".equals(remoteFile.getSyncStatus()) && "add".equals(localFile.getSyncStatus())
				|| "del".equals(remoteFile.getSyncStatus()) && "update".equals(localFile.getSyncStatus())) {
			switch (Integer.parseInt(SessionState.syncRuleFlag)) {
			case 0:
				// A newer remote deletion removes the local copy; an older one re-sends the local
				// item.
				if (Long.parseLong(remoteFile.getModifiedTime()) > Long.parseLong(localFile.getModifiedTime())) {
					if ("1".equals(remoteFile.getType())) {
						localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
						break;
					}
					if ("0".equals(remoteFile.getType())) {
						localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
					}
					break;
				}
				if ("1".equals(remoteFile.getType())) {
					remoteAddList.add(createRemoteAddRecord(localFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					diffList.add(createUploadItem(localFile));
				}
				break;
			case 1:
				if ("1".equals(remoteFile.getType())) {
					remoteAddList.add(createRemoteAddRecord(localFile));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					diffList.add(createUploadItem(localFile));
				}
				break;
			case 2:
				if ("1".equals(remoteFile.getType())) {
					localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
					break;
				}
				if ("0".equals(remoteFile.getType())) {
					localFolderOps.add(createLocalDeleteRecord(localFile.getFilePath()));
				}
				break;
			default:
				break;
			}
		}
	}

	/** adds the non-empty files matching the backup type; first level folders are remembered */
	private void collectMediaFiles(File[] files, List list, boolean collectFolders) {
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Folders are collected only on the first pass and only while cameraSubFolders exists;
			// ".thumbnails" is never collected.
			if (collectFolders && cameraSubFolders != null && file.isDirectory()
					&& !".thumbnails".equals(file.getName())) {
				cameraSubFolders.add(file);
			}
			char category = FileTools.getMediaType(file.getName());
			if ("1".equals(SessionState.backupFileTypeFlag) ? category == 'p'
					: "2".equals(SessionState.backupFileTypeFlag) ? category == 'v'
					: !"0".equals(SessionState.backupFileTypeFlag) || category != 'e') {
				TransferRecord item = new TransferRecord();
				item.setFileName(file.getName());
				item.setFileSize(file.length());
				item.setLocalPath(file.getPath());
				// Formatted with formatHttpDate so it can be compared with the remote mtime text
				// in buildBackupList.
				item.setModifiedTime(FileTools.formatHttpDate(file.lastModified()));
				if (file.length() > 0L) {
					list.add(item);
				}
			}
		}
	}

	/**
	 * The name is the text after the last separator. A null, "null" or empty size becomes 0, and
	 * the server path gets a leading separator plus the remote sync folder. Any exception is
	 * printed and the partly filled item is still returned.
	 */
	private TransferRecord createDownloadItem(ProfileData record) {
		TransferRecord item = new TransferRecord();
		try {
			item.setFileName(record.getFilePath().substring(
					record.getFilePath().lastIndexOf(File.separator) + 1));

			item.setFileSize(Long.parseLong(record.getSize() != null && !record.getSize().equals("null")
					&& !record.getSize().isEmpty() ? record.getSize() : "0"));

			item.setTaskType(5);
			item.setPause("1");
			item.setTransferredBytes(0L);
			item.setFilePath(File.separator + ((BeaconApplication) getApplication()).getHccSyncFolder()
					+ File.separator + record.getFilePath());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return item;
	}

	/** scans the sync folder recursively into the records saved after a sync */
	private void collectFolderRecords(String folder) {
		File target = new File(folder);
		File[] files = target.listFiles();
		// listFiles returns null for a missing or unreadable folder, so nothing is added then.
		if (target.exists() && target.isDirectory() && files != null) {
			for (File file : files) {
				ProfileData item = new ProfileData();
				item.setSize(String.valueOf(file.length()));
				item.setFilePath(FileTools.stripSyncFolder(this, file.getPath(), 0));
				item.setModifiedTime(String.valueOf(file.lastModified()));
				item.setType(file.isDirectory() ? "1" : "0");
				item.setSyncStatus(determineSyncStatus(item));
				// "1" (locked) when the file is not both readable and writable.
				item.setLockStatus(file.canRead() && file.canWrite() ? "0" : "1");
				scannedRecords.add(item);
				if (file.isDirectory()) {
					collectFolderRecords(file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * The size must be numeric text, because parseLong throws otherwise. The item pairs the remote
	 * path under the remote sync folder with the local path under the local sync folder.
	 */
	private TransferRecord createUploadItem(ProfileData record) {
		TransferRecord item = new TransferRecord();
		String str = record.getFilePath();
		item.setFileName(str.substring(str.lastIndexOf(File.separator) + 1));
		item.setFileSize(Long.parseLong(record.getSize()));
		item.setTaskType(4);
		item.setPause("1");
		item.setTransferredBytes(0L);
		item.setFilePath(((BeaconApplication) getApplication()).getHccSyncFolder()
				+ File.separator + str);
		item.setLocalPath(((BeaconApplication) getApplication()).getSyncFolder()
				+ File.separator + str);
		return item;
	}

	/** scans the sync folder recursively into the local sync records */
	private void scanSyncFolder(String folder) {
		File target = new File(folder);
		File[] files = target.listFiles();
		if (target.exists() && target.isDirectory() && files != null) {
			for (File file : files) {
				ProfileData item = new ProfileData();
				item.setSize(String.valueOf(file.length()));
				item.setFilePath(FileTools.stripSyncFolder(this, file.getPath(), 0));
				item.setModifiedTime(String.valueOf(file.lastModified()));
				item.setType(file.isDirectory() ? "1" : "0");
				item.setSyncStatus(determineSyncStatus(item));
				item.setLockStatus(file.canRead() && file.canWrite() ? "0" : "1");
				localSyncRecords.add(item);
				if (file.isDirectory()) {
					scanSyncFolder(file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Remote records keep their relative path and type; only the status is forced.
	 */
	private ProfileData createRemoteDeleteRecord(ProfileData record) {
		ProfileData item = new ProfileData();
		item.setFilePath(record.getFilePath());
		item.setType(record.getType());
		item.setSyncStatus("del");
		item.setModifiedTime(record.getModifiedTime());
		return item;
	}

	/**
	 * Local folder records carry just a path and a status, which is all prepareLocalFolders reads.
	 */
	private ProfileData createLocalDeleteRecord(String path) {
		ProfileData item = new ProfileData();
		item.setFilePath(FileTools.stripSyncFolder(this, path, 1));
		item.setSyncStatus("del");
		return item;
	}

	private ProfileData createRemoteAddRecord(ProfileData record) {
		ProfileData item = new ProfileData();
		item.setFilePath(record.getFilePath());
		item.setType(record.getType());
		item.setSyncStatus("add");
		item.setModifiedTime(record.getModifiedTime());
		return item;
	}

	private ProfileData createLocalAddRecord(String path) {
		ProfileData item = new ProfileData();
		item.setFilePath(FileTools.stripSyncFolder(this, path, 1));
		item.setSyncStatus("add");
		return item;
	}

	/** step 5: downloads, step 4: uploads */
	void processSyncQueue(int step) {
		// An empty queue skips the transfers: step 5 goes to the remote deletions, and step 4
		// finishes the session.
		if (syncQueue != null && syncQueue.size() > 0) {
			if (WifyReceiver.isWifiConnected(this)) {
				// Only the head of the queue is started here. Later items come from
				// syncDownloadNext and syncUploadNext, which read the task table. Step 5 with a
				// head that is not a download starts the first download of the table, or else the
				// server deletions.
				if (((TransferRecord) syncQueue.get(0)).getTaskType() == 5 && step == 5) {
					addDownload((TransferRecord) syncQueue.get(0));
					notifySyncStatus(2, -1);
				} else if (((TransferRecord) syncQueue.get(0)).getTaskType() == 4 && step == 4) {
					addUpload((TransferRecord) syncQueue.get(0));
					notifySyncStatus(2, -1);
				} else if (step == 4) {
					int index = findNextUploadIndex();
					if (index != -1) {
						addUpload((TransferRecord) syncQueue.get(index));
						notifySyncStatus(2, -1);
					} else if (getSyncPhase() != 1) {
						currentRequest = ServiceRequestFactory.getInstance().syncDirDone(deviceId, this);
					} else {
						notifySyncStatus(0, 0);
					}
				} else {
					syncDownloadNext();
					notifySyncStatus(2, -1);
				}
			} else {
				// Without Wi-Fi nothing starts; pauseAll(2) pauses the current sync item and
				// broadcasts status 4.
				pauseAll(2);
			}
		} else if (step == 5) {
			deleteRemoteItems();
		} else if (step == 4) {
			if (getSyncPhase() != 1) {
				currentRequest = ServiceRequestFactory.getInstance().syncDirDone(deviceId, this);
			} else {
				notifySyncStatus(0, 0);
			}
		}
	}

	private void stopFileWatchers() {
		if (fileWatchers != null) {
			for (FileChangeObserver item : (List<FileChangeObserver>) fileWatchers)
				item.stopWatching();
		}
	}

	private void createStorageDirs() {
		// Works only when external storage reports "mounted" (Environment.MEDIA_MOUNTED);
		// otherwise no folder is created.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File rootFile = new File(AppPaths.beaconDir);
			File rootDir = new File(rootFile.getPath());
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			File downloadFile = new File(AppPaths.downloadDir);
			File downloadDir = new File(downloadFile.getPath());
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			File cacheFile = new File(AppPaths.cacheDir);
			File cacheDir = new File(cacheFile.getPath());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File syncFile = new File(((BeaconApplication) getApplication()).getSyncFolder());
			File syncDir = new File(syncFile.getPath());
			if (!syncDir.exists()) {
				syncDir.mkdirs();
			}
			File previewFile = new File(AppPaths.shareCacheDir);
			File previewDir = new File(previewFile.getPath());
			if (!previewDir.exists()) {
				previewDir.mkdirs();
			}
		}
	}

	/**
	 * restart the application
	 */
	private void restartApp() {
		// Starts the start activity with extra "crush" set to 1 in a new, cleared task, then
		// System.exit(0) ends the process, so nothing after this call runs.
		System.out.println("uncaughtException");
		Intent intent = new Intent(this, StartActivity.class);
		intent.putExtra("crush", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(0);
	}

	/**
	 * Clears every task row before the listing request, so the reply builds a fresh backup queue.
	 */
	private void resetBackupTasks() {
		TaskDao.deleteTask(this, null);
		requestBackupList();
	}

	/** starts uploading the backup list, or rescans with the other camera folder */
	private void startBackupCycle() {
		// Resets both byte counters before summing the new queue.
		backupQueue = buildBackupList();

		backedUpBytes = 0L;
		backupTotalBytes = 0L;
		if (backupQueue != null && backupQueue.size() > 0) {
			if (WifyReceiver.isWifiConnected(this)) {
				for (TransferRecord item : (List<TransferRecord>) backupQueue) {
					Log.e("syncdev", "will backup:" + item.getFileName()
							+ "  size :  " + item.getFileSize());
					backupTotalBytes += item.getFileSize();
				}

				// All uploads are stored in the table, but only the first starts; backupNext takes
				// the next type 3 row after each one.
				TaskDao.insertTasks(this, backupQueue);
				addUpload((TransferRecord) backupQueue.get(0));
				backupStatus = 2;
				backupIntent.putExtra("backup_status", 2);
				sendBroadcast(backupIntent);
				return;
			}
			pauseAll(1);
		} else if (!useExtCamera) {
			useExtCamera = true;
			backupStatus = 0;
			backupIntent.putExtra("backup_status", 0);
			sendBroadcast(backupIntent);
			checkBackup();
		} else {
			useExtCamera = false;
			backupStatus = 0;
			backupIntent.putExtra("backup_status", 0);
			sendBroadcast(backupIntent);
		}
	}

	public int getErrorCount() {
		return errorCount;
	}

	@Override
	public void onMessageFailed(int requestId) {
	}

	@Override
	public void onMessageReply(int requestId, int code, String response) {
		// A null response means the HTTP call failed; backup replies return to idle and sync
		// replies end the session with error 2.
		if (response == null) {
			// Http response error
			switch (requestId) {
			case 18:
			case 24:
				backupStatus = 0;
				backupIntent.putExtra("backup_status", 0);
				sendBroadcast(backupIntent);
				break;
			case 33:
			case 56:
			case 57:
			case 58:
			case 59:
				notifySyncStatus(0, 2);
				break;
			default:
				break;
			}
		} else {
			switch (requestId) {
			case 18:// back up list
				// Either of these two responses returns backup to idle without building a list.
				if ("9998".equals(response)) {
					backupStatus = 0;
					backupIntent.putExtra("backup_status", 0);
					sendBroadcast(backupIntent);
					break;
				}
				if ("9999".equals(response)) {
					backupStatus = 0;
					backupIntent.putExtra("backup_status", 0);
					sendBroadcast(backupIntent);
					break;
				}
				try {
					JSONArray array = new JSONArray(response);
					remoteBackupFiles = new ArrayList();
					// Only entries with type "file" are kept, and each size must be numeric text.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String name = obj.getString("name");
						String size = obj.getString("size");
						String type = obj.getString("type");
						String mtime = obj.getString("mtime");

						if ("file".equals(type)) {
							TransferRecord item = new TransferRecord();
							item.setFileName(name);
							item.setFileSize(Long.parseLong(size));
							item.setModifiedTime(mtime);
							remoteBackupFiles.add(item);
						}
					}
				} catch (JSONException e) {
					Log.e("syncdev", "" + e);
				} finally {
					// Runs even after a JSONException, so backup continues with whatever entries
					// were parsed.
					localBackupFiles = listCameraFiles();
					TaskDao.deleteTask(this, null);
					startBackupCycle();
				}
				break;
			case 24:
				// Only these three responses continue to a fresh backup listing; any other is
				// ignored.
				if (!"0000".equals(response) && !"9997".equals(response) && !"9998".equals(response)) {
					break;
				}
				resetBackupTasks();
				break;
			case 33:
				// "0000" and "0001" take the same path: rescan, add the deletions, then ask for
				// the remote list.
				if ("0000".equals(response)) {
					localSyncRecords = new ArrayList();
					scanSyncFolder(((BeaconApplication) getApplication()).getSyncFolder());
					collectDeletedRecords();
					currentRequest = ServiceRequestFactory.getInstance().syncDirListGet(deviceId, this);
					break;
				}
				if ("0001".equals(response)) {
					localSyncRecords = new ArrayList();
					scanSyncFolder(((BeaconApplication) getApplication()).getSyncFolder());
					collectDeletedRecords();
					currentRequest = ServiceRequestFactory.getInstance().syncDirListGet(deviceId, this);
					break;
				}
				if ("9999".equals(response)) {
					notifySyncStatus(0, 2);
				}
				break;
			case 56:// sync list
				if (!"".equals(response) && response != null) {
					if ("9999".equals(response)) {
						notifySyncStatus(0, 2);
						break;
					}
					try {
						JSONArray array = new JSONArray(response);
						remoteSyncRecords = new ArrayList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String status = object.getString("status");
							String filepath = object.getString("filepath");
							String size = object.getString("size");
							String type = object.getString("type");
							String mtime = object.getString("mtime");
							ProfileData item = new ProfileData();
							item.setSyncStatus(status);
							item.setFilePath(FileTools.stripSyncFolder(this, filepath, 1));
							item.setSize(size);
							item.setType(type);
							item.setModifiedTime(FileTools.parseTimeMillis(mtime));
							remoteSyncRecords.add(item);
						}
					} catch (JSONException e) {
						Log.e("syncdev", "" + e);
						// A failure before any record list exists ends the session; otherwise the
						// diff is built from the entries parsed so far.
						if (remoteSyncRecords == null) {
							notifySyncStatus(0, 2);
							break;
						}
					}
					syncQueue = buildSyncDiff();
					break;
				}
				notifySyncStatus(0, 2);
				break;
			case 57:
				if ("0000".equals(response)) {
					// For three downloads of 10 MB and one upload of 5 MB, syncTotalBytes is 15 MB
					// and downloadTotalBytes is 10 MB.
					for (TransferRecord item : (List<TransferRecord>) syncQueue) {
						syncTotalBytes += item.getFileSize();
						if (item.getTaskType() == 5) {
							downloadTotalBytes += item.getFileSize();
						}
					}

					TaskDao.insertTasks(this, syncQueue);

					if (BeaconApplication.batteryLevelRcvr == null)
						((BeaconApplication) getApplication()).registBatteryReceiver();
					// Warns when the level is under 20 and the session exceeds 100 * 1024 * 1024 =
					// 104857600 bytes; the sync still goes on. Duration 0 is Toast.LENGTH_SHORT.
					if (BeaconApplication.batteryLevelRcvr.getLevel() < 20
							&& syncTotalBytes > 100 * 1024 * 1024) {
						Toast.makeText(this, getResources().getString(R.string.task_battery_low), 0)
								.show();
					}

					// Downloads must fit in free space: with 10 MB to download, more than 10 MB
					// must be available, or the session ends with error 0.
					if (FileTools.getAvailableSize() > downloadTotalBytes) {
						beginSync();
						break;
					}
					notifySyncStatus(0, 0);
					break;
				}
				if ("9998".equals(response)) {
					notifySyncStatus(0, 2);
					break;
				}
				if ("9999".equals(response)) {
					notifySyncStatus(0, 2);
				}
				break;
			case 58:
				if ("0000".equals(response)) {
					// The cache table is replaced by a fresh scan, which becomes the baseline for
					// the next session's statuses and deleted records.
					TaskDao.clearFileRecords(this);
					scannedRecords = new ArrayList();
					collectFolderRecords(((BeaconApplication) getApplication()).getSyncFolder());
					TaskDao.insertFileRecords(this, scannedRecords);
					if (WifyReceiver.isWifiConnected(this)) {
						notifySyncStatus(0, -1);
						break;
					}
					// A finished sync without Wi-Fi reports 4 instead of 0, so notifySyncStatus
					// sets no next alarm or repeat.
					notifySyncStatus(4, -1);
					break;
				}
				if ("9998".equals(response)) {
					notifySyncStatus(0, -1);
					break;
				}
				if ("9999".equals(response)) {
					notifySyncStatus(0, 2);
				}
				break;
			case 59:
				if (!"0000".equals(response) && !"0001".equals(response) && "9999".equals(response)) {
					notifySyncStatus(0, 2);
				}
				break;
			default:
				break;
			}
		}
	}

	public void addBackedUpBytes(long amount) {
		backedUpBytes += amount;
	}

	/**
	 * A new transfer is inserted into the table and started with the remote path, the size and the
	 * local path if there is one. A known one is marked unpaused and restarted only if the table
	 * row updated and no task with that key is running.
	 */
	public void addDownload(TransferRecord record) {
		Log.e("syncdev", "addDownLoad:  " + record.getFilePath());
		if (!TaskDao.hasTask(this, record.getTaskType(), record.getFilePath())) {
			Log.e("syncdev", "insert");
			TaskDao.insertTask(this, record);
			DownloadTask task = new DownloadTask(this, record.getTaskType());
			if (record.getLocalPath() != null)
				task.execute(new String[] { record.getFilePath(), String.valueOf(record.getFileSize()), record.getLocalPath() });
			else {
				task.execute(new String[] { record.getFilePath(), String.valueOf(record.getFileSize()) });
			}
			// The key lets pause and cancel find this task, and stops a second start for the same
			// path and type.
			taskMap.put(record.getFilePath() + "|" + record.getTaskType(), task);

			if (record.getTaskType() == 5)
				currentSyncItem = record;
		} else {
			record.setPause("1");
			record.setStatus("1");
			if (TaskDao.updateTask(this, record) > 0
					&& !taskMap.containsKey(record.getFilePath() + "|" + record.getTaskType())) {
				DownloadTask task = new DownloadTask(this, record.getTaskType());
				if (record.getLocalPath() != null)
					task.execute(new String[] { record.getFilePath(), String.valueOf(record.getFileSize()), record.getLocalPath() });
				else {
					task.execute(new String[] { record.getFilePath(), String.valueOf(record.getFileSize()) });
				}
				taskMap.put(record.getFilePath() + "|" + record.getTaskType(), task);

				if (record.getTaskType() == 5)
					currentSyncItem = record;
			}
		}
	}

	/**
	 * watches the folder and its first level sub folders
	 * 
	 * @param path
	 */
	public void watchFolder(String path) {
		// Watches the folder and its first-level subfolders only; deeper folders get no watcher,
		// and fileWatchers must exist first.
		File dir = new File(path);

		FileChangeObserver item1 = new FileChangeObserver(path);
		item1.startWatching();
		fileWatchers.add(item1);

		File[] fileList = dir.listFiles();
		if (fileList != null) {
			for (File file : fileList) {
				if (file.isDirectory()) {
					FileChangeObserver localFileWatcher = new FileChangeObserver(file.getAbsolutePath());
					localFileWatcher.startWatching();
					fileWatchers.add(localFileWatcher);
				}
			}
		}
	}

	/**
	 * Cancels a running transfer by key, then removes the task row for the path even when nothing
	 * was running.
	 */
	public void cancelUpload(String path, int type) {
		if (taskMap != null && taskMap.containsKey(path + "|" + type)) {
			Log.e("syncdev", "delUpLoad: " + path);
			((DownloadTask) taskMap.get(path + "|" + type)).cancelTask(true);
			taskMap.remove(path + "|" + type);
		}
		TaskDao.deleteTask(this, path);
	}

	public void markTaskWarning(String path, int type, long size) {
		Log.e("syncdev", "warnTask");
		// Uses the first matching row; a negative size such as -512 is stored as 512 transferred
		// bytes before the task is paused.
		List records = TaskDao.queryTasks(this, type, path);
		TransferRecord record = null;
		if (records != null && records.size() > 0)
			record = (TransferRecord) records.get(0);
		if (record != null) {
			record.setStatus("0");
			record.setTransferredBytes(Math.abs(size));
			pauseTask(record);
		}
	}

	public void cancelDownload(String path, int type, boolean isFolder) {
		cancelDownloadAndClean(path, type, isFolder, AppPaths.downloadDir);
	}

	/**
	 * cancels a transfer and removes its files
	 * 
	 * @param path
	 * @param type
	 * @param isFolder
	 * @param root folder of type 1 files
	 */
	public void cancelDownloadAndClean(String path, int type,
			boolean isFolder, String root) {
		if (taskMap != null && taskMap.containsKey(path + "|" + type)) {
			Log.e("syncdev", "delDownLoad: " + path);
			((DownloadTask) taskMap.get(path + "|" + type)).cancelTask(true);
			taskMap.remove(path + "|" + type);
		}

		// For a file, the last path segment is deleted along with its ".tmp" partner; "/a/b.jpg"
		// of type 1 removes root + "/b.jpg" and root + "/b.jpg.tmp". Type 6 files live under the
		// share cache, and other types only lose their task row.
		if (!isFolder) {
			if (path.lastIndexOf('/') != -1) {
				if (type == 6) {
					FileTools.deleteFile(AppPaths.shareCacheDir + path.substring(path.lastIndexOf('/')));
					FileTools.deleteFile(AppPaths.shareCacheDir + path.substring(path.lastIndexOf('/')) + ".tmp");
				} else if (type == 1) {
					FileTools.deleteFile(root + path.substring(path.lastIndexOf('/')));
					FileTools.deleteFile(root + path.substring(path.lastIndexOf('/')) + ".tmp");
				}
			} else if (type == 6) {
				FileTools.deleteFile(AppPaths.shareCacheDir + File.separator + path);
				FileTools.deleteFile(AppPaths.shareCacheDir + File.separator + path + ".tmp");
			} else if (type == 1) {
				FileTools.deleteFile(root + File.separator + path);
				FileTools.deleteFile(root + File.separator + path + ".tmp");
			}
		} else if (path.lastIndexOf('/') != -1) {
			if (type == 6) {
				FileTools.deleteFile(AppPaths.shareCacheDir + File.separator + path + ".tmp");
			} else if (type == 1) {
				FileTools.deleteFile(root + File.separator + path + ".tmp");
			}
		}
		TaskDao.deleteTask(this, path);
	}

	public void setBackupRecheckPending(boolean b) {
		backupRecheckPending = b;
	}

	public void incrementErrorCount() {
		errorCount++;
	}

	@Override
	public void onMessageSent(int requestId) {
	}

	public void addSyncedBytes(long amount) {
		syncedBytes += amount;
	}

	/**
	 * Starts with the remote path, the bytes already sent as the resume offset, and the local
	 * path. String.valueOf turns a null local path into "null". Type 3 becomes the current backup
	 * item and type 4 the current sync item.
	 */
	public void addUpload(TransferRecord record) {
		Log.e("syncdev", "addUpLoad:  " + record.getFilePath() + ":" + record.getTransferredBytes());
		if (!TaskDao.hasTask(this, record.getTaskType(), record.getFilePath())) {
			TaskDao.insertTask(this, record);
			DownloadTask upload = new DownloadTask(this, record.getTaskType());
			upload.execute(new String[] { record.getFilePath(),
					String.valueOf(record.getTransferredBytes()),
					String.valueOf(record.getLocalPath()) });
			taskMap.put(record.getFilePath() + "|" + record.getTaskType(), upload);

			if (record.getTaskType() == 3)
				currentBackupItem = record;
			else if (record.getTaskType() == 4)
				currentSyncItem = record;
		} else {
			record.setPause("1");
			record.setStatus("1");
			// An existing row is restarted only if its update touched a row and no task with this
			// key is running.
			if (TaskDao.updateTask(this, record) > 0
					&& !taskMap.containsKey(record.getFilePath() + "|" + record.getTaskType())) {
				DownloadTask upload = new DownloadTask(this, record.getTaskType());
				upload.execute(new String[] { record.getFilePath(),
						String.valueOf(record.getTransferredBytes()),
						String.valueOf(record.getLocalPath()) });
				taskMap.put(record.getFilePath() + "|" + record.getTaskType(), upload);

				if (record.getTaskType() == 3)
					currentBackupItem = record;
				else if (record.getTaskType() == 4)
					currentSyncItem = record;
			}
		}
	}

	public int getSyncErrorCode() {
		return syncErrorCode;
	}

	public void setSyncPhase(int i) {
		syncPhase = i;
	}

	/**
	 * A record with a running task is marked paused, cancelled and removed from taskMap; only
	 * types 1 and 2 have the pause written to the table. A null record pauses the current backup
	 * instead, and status 3 is broadcast only on Wi-Fi.
	 */
	public void pauseTask(TransferRecord item) {
		if (item != null) {
			if (taskMap != null
					&& taskMap.containsKey(item.getFilePath() + "|" + item.getTaskType())) {
				Log.e("syncdev", "pause:  " + item.getFilePath());
				CancelableTask task = (CancelableTask) taskMap.get(item.getFilePath() + "|" + item.getTaskType());
				item.setPause("0");

				if (item.getTaskType() == 2 || item.getTaskType() == 1)
					TaskDao.updateTask(this, item);

				if (!task.isTaskCancelled()) {
					task.cancelTask(true);
				}
				taskMap.remove(item.getFilePath() + "|" + item.getTaskType());
			}
		} else {
			Log.e("syncdev", "pause backup");
			if (currentBackupItem != null)
				pauseTask(currentBackupItem);
			if (WifyReceiver.isWifiConnected(this)) {
				backupStatus = 3;
				backupIntent.putExtra("backup_status", 3);
				sendBroadcast(backupIntent);
			}
		}
	}

	public int getSyncPhase() {
		return syncPhase;
	}

	/**
	 * 
	 * @param task
	 *            0: both, 1: backup, 2: sync
	 */
	public void pauseAll(int task) {
		// 0 pauses both jobs; backup then reports status 4 and sync reports 4 through
		// notifySyncStatus.
		if (task == 1 || task == 0) {
			pauseTask(currentBackupItem);
			backupStatus = 4;
			backupIntent.putExtra("backup_status", 4);
			sendBroadcast(backupIntent);
		}

		if (task == 2 || task == 0) {
			pauseTask(currentSyncItem);
			notifySyncStatus(4, -1);
		}
	}

	public int getBackupStatus() {
		return backupStatus;
	}

	public long getBackupTotalBytes() {
		return backupTotalBytes;
	}

	public long getBackedUpBytes() {
		return backedUpBytes;
	}

	public int getSyncState() {
		return syncState;
	}

	public long getSyncTotalBytes() {
		return syncTotalBytes;
	}

	public long getSyncedBytes() {
		return syncedBytes;
	}

	/**
	 * Resets both job states, then either arms the alarm or starts a sync now, depending on the
	 * frequency flag. Automatic backup flag "0" posts handler message 0 after 2000 ms.
	 */
	public void resumeTasks() {
		createStorageDirs();

		backupStatus = 0;
		syncState = 0;
		useExtCamera = false;

		if (!"0".equals(SessionState.syncFrequencyFlag)) {
			registerAlarmReceiver();
			scheduleSyncAlarm();
		} else {
			startSyncSession();
		}

		if ("0".equals(SessionState.automaticBackupFlag)) {
			handler.sendEmptyMessageDelayed(0, 2000L);
		}

		// restore the unfinished transfers
		if (taskMap.size() == 0) {
			taskMap = new HashMap();
			List dbTasks = TaskDao.queryTasks(this, 1, null);
			if (dbTasks != null && dbTasks.size() > 0) {
				for (TransferRecord item : (List<TransferRecord>) dbTasks) {
					if ("1".equals(item.getPause()))
						addDownload(item);
				}
			}
			List tasks1 = TaskDao.queryTasks(this, 2, null);
			if (tasks1 != null && tasks1.size() > 0) {
				for (TransferRecord item : (List<TransferRecord>) tasks1) {
					if ("1".equals(item.getPause()))
						addUpload(item);
				}
			}
		}
	}

	public void applySyncFrequency() {
		if ("0".equals(SessionState.syncFrequencyFlag)) {
			try {
				// The finally block runs even after the catch returns, so startSyncSession is
				// called whether or not the receiver was registered.
				unregisterAlarmReceiver();
			} catch (Exception e) {
				return;
			} finally {
				startSyncSession();
			}
		} else if ("1".equals(SessionState.syncFrequencyFlag)) {
			// Flags "1" and "2" do the same here: the five-minute repeat is dropped and the alarm
			// takes over.
			handler.removeMessages(1);
			registerAlarmReceiver();
			scheduleSyncAlarm();
		} else if ("2".equals(SessionState.syncFrequencyFlag)) {
			handler.removeMessages(1);
			registerAlarmReceiver();
			scheduleSyncAlarm();
		}
	}

	/**
	 * stops all work and restarts the application
	 */
	public void cleanupAndExit() {
		// Does the same shutdown as onDestroy but leaves taskMap and the temp folder in place, and
		// ends by restarting the app, which exits the process.
		Log.e("syncdev", "service destroy");

		if (!"0".equals(SessionState.syncFrequencyFlag))
			unregisterAlarmReceiver();

		handler.removeMessages(1);

		if (currentRequest != null)
			currentRequest.cancel(true);

		if (statusRequests != null) {
			for (SoapRequestTask asyncJob : (List<SoapRequestTask>) statusRequests) {
				if (asyncJob != null
						&& asyncJob.getStatus() == AsyncTask.Status.RUNNING)
					asyncJob.cancel(true);
			}
		}
		stopFileWatchers();

		// The null filter removes every task row, so no transfer is restored after the restart.
		TaskDao.deleteTask(this, null);

		if (taskMap != null && taskMap.size() > 0) {
			for (Map.Entry mapentry : (Set<Map.Entry>) taskMap.entrySet()) {
				Log.e("syncdev", "cancel" + (String) mapentry.getKey());
				((CancelableTask) mapentry.getValue()).cancelTask(true);
			}
		}

		restartApp();
	}

	public void checkBackup() {
		// Only starts from idle; it clears the pending recheck and reports status 1, and the
		// request that ensures the backup folder exists moves the job on through its reply.
		if (backupStatus == 0) {
			Log.e("syncdev", "checkBackUp");

			this.backupRecheckPending = false;
			backupStatus = 1;
			backupIntent.putExtra("backup_status", backupStatus);
			sendBroadcast(backupIntent);
			ServiceRequestFactory.getInstance().dirAdd(
					((BeaconApplication) getApplication()).getBacKUpPath(), this);
		}
	}

	public void backupNext() {
		// Each finished upload leads here, and the next type 3 row from the table is started.
		List pictureList = TaskDao.queryTasks(this, 3, null);

		if (pictureList != null && pictureList.size() > 0) {
			addUpload((TransferRecord) pictureList.get(0));
		} else {
			// With no type 3 task left, the idle state is broadcast only on Wi-Fi, and a pending
			// recheck starts a fresh check.
			if (WifyReceiver.isWifiConnected(this)) {
				backupStatus = 0;
				backupIntent.putExtra("backup_status", 0);
				sendBroadcast(backupIntent);
			}
			if (this.backupRecheckPending) {
				checkBackup();
			}
		}
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return serviceBinder;
	}

	@Override
	public void onCreate() {
		// The intents must exist before anything broadcasts, and fileWatchers before watchFolder
		// adds to it.
		backupIntent = new Intent(
				"com.lenovo.homecloud.TaskDownLoadProgressReceiver.BackUp");
		syncIntent = new Intent(
				"com.lenovo.homecloud.TaskDownLoadProgressReceiver.Sync");
		fileWatchers = new ArrayList();
		watchFolder(((BeaconApplication) getApplication())
				.getCamaraFolder());
		watchFolder(((BeaconApplication) getApplication())
				.getCamaraFolderEx());

		// TelephonyManager.getDeviceId needs the phone state permission.
		deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e("syncdev", "service destroy");

		if (!"0".equals(SessionState.syncFrequencyFlag))
			unregisterAlarmReceiver();

		handler.removeMessages(1);

		if (currentRequest != null)
			currentRequest.cancel(true);

		if (statusRequests != null) {
			for (SoapRequestTask asyncJob : (List<SoapRequestTask>) statusRequests) {
				if (asyncJob != null
						&& asyncJob.getStatus() == AsyncTask.Status.RUNNING)
					asyncJob.cancel(true);
			}
		}
		stopFileWatchers();

		// Removes every task row, then cancels each running task by its key.
		TaskDao.deleteTask(this, null);

		if (taskMap != null && taskMap.size() > 0) {
			for (Map.Entry mapentry : (Set<Map.Entry>) taskMap.entrySet()) {
				Log.e("syncdev", "cancel" + (String) mapentry.getKey());
				((CancelableTask) mapentry.getValue()).cancelTask(true);
			}
		}

		taskMap.clear();
		// Cleared only here, after all tasks are cancelled, so no transfer still writes into the
		// temp folder.
		FileTools.deleteQuietly(AppPaths.tempDir);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		Log.e("syncdev", "onStart");
		super.onStart(paramIntent, paramInt);
	}

	@Override
	public boolean onUnbind(Intent paramIntent) {
		Log.e("syncdev", "onUnBind!");
		return super.onUnbind(paramIntent);
	}

	/**
	 * Each finished upload leads here; with no type 4 row left, the session ends through
	 * syncDirDone, or directly in phase 1.
	 */
	public void syncUploadNext() {
		List tasks = TaskDao.queryTasks(this, 4, null);
		if (tasks != null && tasks.size() > 0) {
			addUpload((TransferRecord) tasks.get(0));
		} else if (getSyncPhase() != 1) {
			currentRequest = ServiceRequestFactory.getInstance().syncDirDone(deviceId, this);
		} else {
			notifySyncStatus(0, 0);
		}
	}

	/**
	 * When the downloads are used up, the chain goes on to remote deletions, then folder adds,
	 * then uploads.
	 */
	public void syncDownloadNext() {
		List tasks = TaskDao.queryTasks(this, 5, null);
		if (tasks != null && tasks.size() > 0) {
			addDownload((TransferRecord) tasks.get(0));
		} else {
			deleteRemoteItems();
		}
	}

	/**
	 * Resumes the row of the current backup item if it still exists and reports status 2; with no
	 * current item a new cycle is built.
	 */
	public void continueBackup() {
		if (currentBackupItem != null) {
			Log.e("syncdev", "continue backup!");
			List pictureList = TaskDao.queryTasks(this, 3, currentBackupItem.getFilePath());
			if (pictureList != null && pictureList.size() > 0) {
				addUpload((TransferRecord) pictureList.get(0));
			}
			backupStatus = 2;
			backupIntent.putExtra("backup_status", 2);
			sendBroadcast(backupIntent);
		} else {
			startBackupCycle();
		}
	}

	public void continueSync() {
		// Resumes the row for the current sync item by its type; with no current item the sync
		// begins from the local folder step.
		if (currentSyncItem != null) {
			Log.e("syncdev", "continue sync!");
			if (currentSyncItem.getTaskType() == 5) {
				List tasks = TaskDao.queryTasks(this, 5, currentSyncItem.getFilePath());
				if (tasks != null && tasks.size() > 0) {
					addDownload((TransferRecord) tasks.get(0));
				}
			} else if (currentSyncItem.getTaskType() == 4) {
				List tasks = TaskDao.queryTasks(this, 4, currentSyncItem.getFilePath());
				if (tasks != null && tasks.size() > 0) {
					addUpload((TransferRecord) tasks.get(0));
				}
			}
		} else {
			beginSync();
		}

		// Status 2 is broadcast unless the session has already ended.
		if (syncState != 0)
			notifySyncStatus(2, -1);
	}

	public void pauseSync() {
		if (currentSyncItem != null) {
			Log.e("syncdev", "pause sync");
			pauseTask(currentSyncItem);
		}

		// On Wi-Fi a user pause reports 3; without Wi-Fi, pauseAll(2) reports 4.
		if (WifyReceiver.isWifiConnected(this))
			notifySyncStatus(3, -1);
		else
			pauseAll(2);
	}

	public void startSyncSession() {
		// Runs only when no session is active, so a second call during a sync does nothing.
		if (syncState == 0 && this != null) {
			downloadTotalBytes = 0L;
			errorCount = 0;
			syncErrorCode = -1;
			handler.removeMessages(1);
			syncTotalBytes = 0L;
			syncedBytes = 0L;
			currentSyncItem = null;
			// Finished task rows are removed so that leftover rows do not enter the new queue.
			TaskDao.deleteFinishedTasks(this);
			notifySyncStatus(1, -1);
			// The flag is true when no last sync time was stored (-1). The time is recorded when
			// the request is sent, not when the sync completes.
			currentRequest = ServiceRequestFactory.getInstance().syncDirCheck(deviceId,
					TaskDao.getLastSyncTime(this) == -1L, this);
			TaskDao.updateLastSyncTime(this);
		}
	}
}
