/*
 * Handles replies for a directory transfer. For request 18 it parses a JSON listing of a remote
 * folder: each subfolder goes back to the task's downloadDir, and each file is queued as a
 * download record. For request 102 it queues an upload record for each local file the task holds,
 * once the server answers "0000". A failed or empty listing is requested again through the task's
 * downloadCallback, and task.count is the retry counter shared by all these replies.
 */
package com.lenovo.homecloud.asynctask;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class FileListCallback implements ExtendedMessageListener {
	final DirectoryTransferTask task;

	FileListCallback(DirectoryTransferTask directoryTransferTask) {
		task = directoryTransferTask;
	}

	@Override
	public void onMessageFailed(int requestId) {
	}

	@Override
	public void onMessageReply(int requestId, int status, String result) {

	}

	@Override
	public void onMessageReplyExtended(int requestId, int status, String result, String psrc) {
		switch (requestId) {
		case 18:
			// request failed or returned nothing: retry up to 5 times
			if (status == -1 || result.equals("")) {
				// Allows five retries after the first failure. With count 4 it goes to 5 and asks
				// again; with count 5 the counter is reset to 0 and this listing is given up.
				if (task.count < 5) {
					task.count = task.count + 1;
					String path_ext = FileTools.stripPrefixMarker(psrc);
					ServiceRequestFactory.getInstance().fileListGet(path_ext, task.downloadCallback);
				} else {
					task.count = 0;
				}
				break;
			} else {
				// A good reply resets the shared counter, so the next failure starts counting from
				// zero.
				task.count = 0;
			}
			try {
				JSONArray mJsonArray = new JSONArray(result);
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject mJsonObject = mJsonArray.getJSONObject(i);
					String filename = mJsonObject.getString("name");
					String filesize = mJsonObject.getString("size");
					String fileType = mJsonObject.getString("type");
					if (fileType.equals("dir")) {
						// The subfolder's path is built under the listed parent, so downloadDir
						// can issue another listing for it.
						String path_tmp = psrc + File.separator + filename;
						task.downloadDir(path_tmp);
					} else {
						TransferRecord record = new TransferRecord();
						record.setFileName(filename);
						record.setFileSize(Long.valueOf(filesize));
						// Records are added as task type 1 through addDownload, and uploads below
						// use type 2; both start with pause flag "1" and zero bytes transferred.
						record.setTaskType(1);
						record.setPause("1");
						record.setTransferredBytes(0);
						record.setFilePath(psrc + File.separator + filename);
						record.setLocalPath(task.targetRoot + File.separator + task.baseName(psrc));
						SessionState.taskService.addDownload(record);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 102:
			// Only the exact result "0000" with a status other than -1 queues uploads; anything
			// else returns without queueing.
			if (status == -1 || !result.equals("0000")) {
				return;
			}
			// This cast assumes task.files holds File objects.
			for (File f : (List<File>) task.files) {
				TransferRecord record = new TransferRecord();
				record.setFileName(f.getName());
				record.setFileSize(f.length());
				record.setTaskType(2);
				record.setPause("1");
				record.setTransferredBytes(0);
				// The remote path is targetRoot joined with baseName of the local path, and the
				// local path is the file's own path.
				record.setFilePath(task.targetRoot + File.separator + task.baseName(f.getPath()));
				record.setLocalPath(f.getPath());
				SessionState.taskService.addUpload(record);
			}

			return;
		default:
			break;
		}
	}

	@Override
	public void onMessageSent(int requestId) {

	}
}
