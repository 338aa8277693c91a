/*
 * Forwards message codes 1, 2 and 3 to the activity's handleState on this handler's thread; any
 * other code reaches only the base handler.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

class WiFiMouseHandler extends Handler {
  final WiFiMouseActivity activity;
  
  WiFiMouseHandler(WiFiMouseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    int what = msg.what;
    if (what == 1) {
      // is Connected
      activity.handleState(1);
    } else if (what == 2) {
      activity.handleState(2);
    } else if (what == 3) {
      activity.handleState(3);
    }
    super.handleMessage(msg);
  }

}
