/*
 * Turns one list item into download records on a background thread. A folder is expanded through
 * DirectoryTransferTask into the download directory, and the records it produces are added. A file
 * yields one new paused record with zero bytes transferred. The records go into the adapter's
 * downloadItems, and then message 0 is posted to the adapter's handler.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.asynctask.DirectoryTransferTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.display.FileTools;

class LoadItemsThread extends Thread {
  final LocalFileAdapter adapter;
  private final FileListItem item;
  LoadItemsThread(LocalFileAdapter adapter, FileListItem item) {
   this.adapter = adapter;
   this.item = item;
}
  public void run() {
      if(item.isFolder()) {
          DirectoryTransferTask task = new DirectoryTransferTask(FileTools.stripPrefixMarker(item.getPath()),AppPaths.downloadDir);
          task.download();
          adapter.downloadItems.addAll(task.getItems());
      } else {
          TransferRecord record = new TransferRecord();
          record.setFileName(item.getFileName());
          // Long.parseLong throws NumberFormatException if the size string is not a plain integer,
          // and the empty message is then not sent.
          record.setFileSize(Long.parseLong(item.getFileSize()));
          record.setTaskType(1);
          record.setPause("1");
          record.setTransferredBytes(0L);
          // The file path keeps its prefix marker, while the folder path above is stripped.
          record.setFilePath(item.getPath());
          adapter.downloadItems.add(record);
      }
      adapter.handler.sendEmptyMessage(0);
  }
}
