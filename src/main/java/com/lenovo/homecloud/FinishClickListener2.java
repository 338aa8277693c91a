package com.lenovo.homecloud;

import android.content.DialogInterface;

class FinishClickListener2 implements DialogInterface.OnClickListener {
  final WiFiMouseActivity activity;
  
  FinishClickListener2(WiFiMouseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Either dialog button closes the WiFiMouseActivity.
    activity.finish();
  }

}
