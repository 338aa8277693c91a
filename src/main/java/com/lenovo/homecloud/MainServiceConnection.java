/*
 * When the service binds, stores its task service in SessionState, resumes its tasks and enables
 * the right button. When the service disconnects, it clears the shared reference so other code
 * sees no service.
 */
package com.lenovo.homecloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.homecloud.asynctask.TaskBinder;
import com.lenovo.homecloud.data.SessionState;

class MainServiceConnection implements ServiceConnection {
  final MainActivity activity;

  MainServiceConnection(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
	  // The binder is assumed to be a TaskBinder, and any other binder throws ClassCastException.
	  SessionState.taskService = ((TaskBinder)paramIBinder).getService();
	  SessionState.taskService.resumeTasks();
      this.activity.rightButton.setEnabled(true);
  }

  public void onServiceDisconnected(ComponentName paramComponentName) {
	  SessionState.taskService = null;
  }
}
