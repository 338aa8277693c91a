/*
 * Shows the pending-task count carried in a message's what as a badge on the activity.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MainStatusHandler extends Handler {
  final MainActivity activity;

  MainStatusHandler(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void handleMessage(Message paramMessage) {
    this.activity.taskNumView.setText(String.valueOf(paramMessage.what));
    if (paramMessage.what != 0) {
      this.activity.taskNumView.setVisibility(View.VISIBLE);
      // Counts 1 to 9 get the single badge and counts of 10 or more the wider one; for example 7
      // is single and 12 is wide. A count of 0 hides the badge but keeps its layout space.
      if (paramMessage.what < 10) {
        this.activity.taskNumView.setBackgroundResource(R.drawable.task_icon_single);
        return;
      }
      this.activity.taskNumView.setBackgroundResource(R.drawable.task_icon_mutibg);
      return;
    }
    this.activity.taskNumView.setVisibility(View.INVISIBLE);
  }
}
