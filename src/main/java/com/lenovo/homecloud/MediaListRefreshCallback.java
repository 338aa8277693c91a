package com.lenovo.homecloud;

import com.lenovo.homecloud.view.LoadingListener;

class MediaListRefreshCallback implements LoadingListener {
  final MediaListForOtherDmsActivity activity;

  MediaListRefreshCallback(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
  }

  /**
   * Message 0 makes the handler rebuild the list and clear the loadingPage flag.
   */
  public void onLoadingStopped() {
    this.activity.handler.sendEmptyMessage(0);
  }
}
