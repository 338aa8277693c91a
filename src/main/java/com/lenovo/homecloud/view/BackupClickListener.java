/*
 * Turns a tap on the photo backup button into a task service call chosen by the current backup
 * state, and ignores a tap in state 1 or any state not listed.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.data.SessionState;

final class BackupClickListener implements View.OnClickListener {

  final TaskPageView page;

  BackupClickListener(TaskPageView page) {
    this.page = page;
  }

  @Override
  public void onClick(View view) {
    switch (SessionState.taskService.getBackupStatus()) {
       
    case 0:
        // The spin and the disabled state last until TaskPageView.updateBackupState runs, since
        // each of its calls clears the animation and restores clicks.
        view.startAnimation(page.rotateAnimation);
        view.setClickable(false);
        SessionState.taskService.checkBackup();
        break;
	case 2:
		//点了暂停
		SessionState.taskService.pauseTask(null);
		break;
	case 3:
	case 4:
		if(WifyReceiver.isWifiConnected(page.context)){
			SessionState.taskService.continueBackup();
		}else{
            SessionState.taskService.pauseAll(1);
		}
		break;
	}
  }
}
