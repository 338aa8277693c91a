/*
 * Counts pending tasks through TaskDao and sends that count as the message's what to the
 * activity's handler.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.display.TaskDao;

class MainLoadRunnable implements Runnable {
  final MainActivity activity;

  MainLoadRunnable(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void run() {
    int i = TaskDao.countPendingTasks(this.activity);
    this.activity.handler.sendEmptyMessage(i);
  }
}
