/*
 * Dialog click handler that only finishes the held WiFiMouseActivity. It keeps no state besides
 * that reference.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class WiFiMouseFinishClickListener implements DialogInterface.OnClickListener {
  final WiFiMouseActivity activity;
  
  WiFiMouseFinishClickListener(WiFiMouseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Either dialog button closes the WiFiMouseActivity.
    activity.finish();
  }

}
