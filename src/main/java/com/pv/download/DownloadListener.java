package com.pv.download;

import java.io.File;

/**
 * Receives the events of a DownloadManager.
 */
public interface DownloadListener {

  /**
   * Asked before a download overwrites file. 0 leaves the decision to the next listener; the first
   * non-zero answer decides.
   */
  public int downloadManagerConfirmOverwrite(DownloadManager manager, AnyDownloadItem item, File file);

  public void downloadManagerEvent(DownloadManager manager, AnyDownloadItem item, int event, Object data);

  public void downloadManagerQueuesUpdated(DownloadManager manager);
}
