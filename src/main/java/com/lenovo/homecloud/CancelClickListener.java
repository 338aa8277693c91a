/*
 * Dialog button listener that cancels the dialog whichever button is pressed, so any cancel
 * listener set on that dialog also runs.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  final WiFiMouseActivity activity;
  
  CancelClickListener(WiFiMouseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
  
}
