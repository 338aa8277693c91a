/*
 * Runs MediaLoading's show and hide steps on this handler's thread. Message 1 starts the animation
 * and shows the view. Message 2 notifies the loading listener, stops the animation and hides the
 * view.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoadingHandler extends Handler {
  final MediaLoading loading;

  LoadingHandler(MediaLoading loading) {
    this.loading = loading;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        loading.animation.start();
        loading.setVisibility(View.VISIBLE);
        break;
      case 2:
        // The listener is called before the view is hidden and must be non-null.
        loading.listener.onLoadingStopped();
        loading.animation.stop();
        loading.setVisibility(View.GONE);
        break;
    }
  }
}
