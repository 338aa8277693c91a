/*
 * Connects on its own thread to connectIp, using system property homecloud.mouse.port or 1980,
 * then posts code 1 to the activity's handler.
 */
package com.lenovo.homecloud;

import android.os.Message;

import com.lenovo.homecloud.mouse.ConnectionManager;

class WiFiMouseThread extends Thread {
  final WiFiMouseActivity activity;
  
  WiFiMouseThread(WiFiMouseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    Message msg = new Message();
    ConnectionManager.getInstance().connect(
        activity.connectIp, Integer.getInteger("homecloud.mouse.port", 1980));
    msg.what = 1;
    activity.handler.sendMessage(msg);
  }

}
