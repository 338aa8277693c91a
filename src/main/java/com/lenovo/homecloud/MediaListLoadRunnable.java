package com.lenovo.homecloud;

class MediaListLoadRunnable implements Runnable {
  final MediaListScrollListener listener;

  MediaListLoadRunnable(MediaListScrollListener paramMediaListScrollListener) {
    this.listener = paramMediaListScrollListener;
  }

  /**
   * Appends the next page here, then message 0 refreshes the list on the handler's thread.
   */
  public void run() {
    this.listener.activity.items.addAll(this.listener.activity.readPage(this.listener.activity.serverContext));
    this.listener.activity.handler.sendEmptyMessage(0);
  }
}
