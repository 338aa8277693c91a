/*
 * Opens the item tapped in the remote file list. When selection mode is off, a tapped folder
 * starts a listing request for its path. A tapped file is opened through WebDAV by its MIME type:
 * audio and video play as a stream, while text, images and some office formats are prepared first.
 * Anything else is downloaded. In selection mode a tap does nothing here. The shared fields
 * currentPath, lastPath and isLoading are written before each request so the dialog back-key
 * listener can undo them.
 */
package com.lenovo.homecloud;

import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import de.aflx.sardine.SardineFactory;

class FileItemClickListener implements AdapterView.OnItemClickListener {
  final FileManageActivity activity;
  FileItemClickListener(FileManageActivity activity) {
    this.activity = activity;
}
  public void onItemClick(AdapterView<?> adapterview, View view, int position,
          long arg3) {
      activity.hideSettingLayout();
      // Folder taps are handled here only outside selection mode. Selection toggling is left to
      // the adapter.
      if(!activity.fileAdapter.getSelectionMode() && activity.fileItems.get(position).isFolder()) {
          if (activity.progressDialog != null && !activity.progressDialog.isShowing()
                  && activity != null && !activity.isFinishing()) {
              activity.progressDialog.show();
          }
          // currentPath, lastPath and isLoading are set before the request so the back-key
          // listener can undo them if it is cancelled.
          activity.currentPath = activity.fileItems.get(position).getPath();
          Log.e("hcdebug", activity.currentPath);
          activity.lastPath = activity.fileItems.get(position).getFileName();
          activity.isLoading = true;
          // The returned task is kept so that a back press in the dialog can cancel the listing
          // while it runs.
          activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                  FileTools.stripPrefixMarker(activity.currentPath), activity);
      } else if(!activity.fileAdapter.getSelectionMode()){

          // When the network type is mobile, the file is not opened. A toast is shown instead.
          if ((((BeaconApplication) activity.getApplication()).getNetType() == ConnectivityManager.TYPE_MOBILE)) {
              Toast.makeText(activity.getApplicationContext(), R.string.internet_file_open_no_support, Toast.LENGTH_SHORT)
                      .show();
          } else {
              // The WebDAV client is built only once, from the session user name and password, and
              // is then reused for later taps.
              if (activity.webdavClient == null)
                  activity.webdavClient = SardineFactory.begin(SessionState.getUserName(),
                          SessionState.getPassword());
              // currentItem and remotePath are stored on the activity before the branches below,
              // because the open and download steps are given only the activity.
              activity.currentItem = activity.fileItems.get(position);
              activity.remotePath = activity.webdavBaseUrl
                      + activity.encodePath(activity.currentItem.getPath());
              if (activity.currentItem.getMimeType().contains("audio")
                      || activity.currentItem.getMimeType().contains("video")) {
                  activity.openFileWithWebdav(activity.currentItem.getMimeType());
              } else if ("application/ogg".equalsIgnoreCase(activity.currentItem.getMimeType())
                      || "application/x-ogg".equalsIgnoreCase(activity.currentItem.getMimeType())) {
                  activity.openFileWithWebdav(activity.currentItem.getMimeType().replaceAll(
                          "application", "audio"));
              } else if (activity.currentItem.getMimeType().contains("text/plain")
                      || activity.currentItem.getMimeType().contains("image")
                      || "application/msword".equals(activity.currentItem.getMimeType())
                      || "application/vnd.ms-excel".equals(activity.currentItem.getMimeType())
                      || "application/vnd.ms-powerpoint".equals(activity.currentItem.getMimeType())
                      || "application/rtf".equalsIgnoreCase(activity.currentItem.getMimeType())) {
                  // Plain text, images, Word, Excel, PowerPoint and RTF files go through
                  // PrepareFileTask. Any other type falls through to DownloadFileTask.
                  new PrepareFileTask(activity).execute();
              } else {
                  /* Download the file */
                  new DownloadFileTask(activity).execute();
              }

          }

      }
  }
}
