/*
 * Turns a tap in the upload popup into a screen change. Rows 0 to 2 open UpLoadActivity with
 * intent flags 1, 0 and 2, and row 3 opens LocalFileUploadActivity. Each of these screens slides
 * in from the right, and the popup closes after any tap.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
  final MainActivity activity;

  MainItemClickListener(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    Intent localIntent = null;
    switch (paramInt) {
    case 0:
      localIntent = new Intent(this.activity, UpLoadActivity.class);
      // setFlags replaces every flag on the intent with this value, so the only difference between
      // rows 0, 1 and 2 is this number (1, 0 or 2).
      localIntent.setFlags(1);
      this.activity.startActivity(localIntent);
      this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
      break;
    case 1:
      localIntent = new Intent(this.activity, UpLoadActivity.class);
      localIntent.setFlags(0);
      this.activity.startActivity(localIntent);
      this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
      break;
    case 2:
      localIntent = new Intent(this.activity, UpLoadActivity.class);
      localIntent.setFlags(2);
      this.activity.startActivity(localIntent);
      this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
      break;
    case 3:
      localIntent = new Intent(this.activity, LocalFileUploadActivity.class);
      this.activity.startActivity(localIntent);
      this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
      break;
    default:
      break;
    }
    // The popup closes for every position, including ones the switch ignores.
    this.activity.uploadPopup.dismiss();
  }
}
