package com.lenovo.homecloud;

class MediaListLoadRunnable implements Runnable {
  final MediaListScrollListener listener;

  MediaListLoadRunnable(MediaListScrollListener paramMediaListScrollListener) {
    this.listener = paramMediaListScrollListener;
  }

  /**
   * Reads the next page here, appends it on the handler's thread, then message 0 refreshes the list there.
   */
  public void run() {
    final java.util.Collection page = this.listener.activity.readPage(this.listener.activity.serverContext);
    this.listener.activity.handler.post(new Runnable() {
      public void run() {
        MediaListLoadRunnable.this.listener.activity.items.addAll(page);
      }
    });
    this.listener.activity.handler.sendEmptyMessage(0);
  }
}
