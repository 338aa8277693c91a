/*
 * Builds download records on a background thread for every item selected on the file screen. Each
 * selected folder is expanded through DirectoryTransferTask into the download directory. Each
 * selected file becomes one paused record with zero bytes transferred. All records are added to
 * activity.results, and one empty message 0 is posted to activity.handler once the loop ends.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.asynctask.DirectoryTransferTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.display.FileTools;

class LoadSelectedItemsThread extends Thread {
  final FileManageActivity activity;
  LoadSelectedItemsThread(FileManageActivity activity) {
    this.activity = activity;
    }
  public void run() {
      for (FileListItem item : activity.fileItems) {
          if (item.isSelected()) {
              if(item.isFolder()) {
                  DirectoryTransferTask task = new DirectoryTransferTask(FileTools.stripPrefixMarker(item.getPath()),AppPaths.downloadDir);
                  task.download();
                  // The folder download call runs on this thread, and the loop waits for it before
                  // it reads getItems.
                  activity.results.addAll(task.getItems());
              } else {
                  TransferRecord record = new TransferRecord();
                  record.setFileName(item.getFileName());
                  record.setFileSize(Long.parseLong(item.getFileSize()));
                  record.setTaskType(1);
                  record.setPause("1");
                  record.setTransferredBytes(0L);
                  record.setFilePath(item.getPath());
                  activity.results.add(record);
              }
          }
      }
          // The message is sent once after all items, and it is sent even when nothing was
          // selected and results stayed unchanged.
          activity.handler.sendEmptyMessage(0);
  }
}
