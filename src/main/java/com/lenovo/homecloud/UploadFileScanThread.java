/*
 * Runs off the UI thread to turn the selected items into transfer records for the upload path.
 * Each selected folder is expanded by a DirectoryTransferTask into its records, and each selected
 * file gets a single record. Afterward it posts message 0 to the activity's handler.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.asynctask.DirectoryTransferTask;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.Iterator;

class UploadFileScanThread extends Thread {

	final LocalFileUploadActivity activity;
	
	UploadFileScanThread(LocalFileUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		for (Iterator<FileListItem> iterator = activity.fileList.iterator(); iterator.hasNext();) {
			FileListItem i = iterator.next();
			if(i.isSelected()) {
				if (i.isFolder()) {
        			DirectoryTransferTask task = new DirectoryTransferTask(i.getFile().getPath(), FileTools.stripPrefixMarker(activity.uploadPath));
        			task.upload();
        			activity.pendingItems.addAll(task.getItems());
				}else {
					TransferRecord item = new TransferRecord();
	        		item.setFileName(i.getFileName());
	        		// getFileLength must hold a decimal number; otherwise parseLong throws, and
	        		// the thread ends without posting the message.
	        		item.setFileSize(Long.parseLong(i.getFileLength()));
	        		item.setTaskType(2);
	        		item.setPause("1");
					item.setTransferredBytes(0L);
					item.setFilePath(FileTools.stripPrefixMarker(activity.uploadPath) + File.separator + i.getFileName());
					item.setLocalPath(i.getPath());
					activity.pendingItems.add(item);
				}
				
			}
			// This runs for every item, selected or not.
			activity.items.add(i.getFile().getPath());
		}
		activity.handler.sendEmptyMessage(0);
	}

}
