/*
 * Posts message code 3 to the activity's handler, so handleState(3) runs on that handler's thread.
 */
package com.lenovo.homecloud;

import android.os.Message;

class WiFiMouseRunnable implements Runnable {
  final WiFiMouseActivity activity;
  
  WiFiMouseRunnable(WiFiMouseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Message msg = new Message();
    msg.what = 3;
    activity.handler.sendMessage(msg);
  }

}
