/*
 * On dialog dismissal, binds the activity to the message service. Unless the application's net
 * type is 0, it also starts the message service against the SOAP host and starts PlayFileService.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.homecloud.network.SoapClient;

class MainDismissListener implements DialogInterface.OnDismissListener {
  final MainActivity activity;

  MainDismissListener(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface) {
    this.activity.bindMessageService();
    if (((BeaconApplication)this.activity.getApplication()).getNetType() != 0) {
      // Integer.getInteger reads the system property homecloud.push.port, and falls back to 9475
      // when the property is absent or not a number.
      this.activity.startMessageService(SoapClient.getHost(), Integer.getInteger("homecloud.push.port", 9475));
      this.activity.startService(new Intent(this.activity, PlayFileService.class));
    }
  }
}
