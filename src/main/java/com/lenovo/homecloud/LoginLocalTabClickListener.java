package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Leaves the local login screen for a screen chosen by the activity's initStep.
 */
class LoginLocalTabClickListener implements View.OnClickListener {
  private final ConfirmCancelDialogHelper helper;
  final LoginLocalActivity activity;

  LoginLocalTabClickListener(LoginLocalActivity activity, ConfirmCancelDialogHelper helper) {
    this.activity = activity;
    this.helper = helper;
  }

  public void onClick(View v) {
    Intent intent = new Intent();
    // Step -1 opens the language list. Steps 0 to 3 open the initialize tabs, and the step
    // itself is the tab index. Any other step does nothing and leaves the dialog open.
    switch (this.activity.initStep) {
      case -1:
    	 intent.setClass(activity, LanguageListAcitivity.class);
         activity.startActivity(intent);
         helper.dismissDialog();
         activity.finish();
        break;
      case 0:
      case 1:
      case 2:
      case 3:
        intent.setClass(this.activity, InitializeTabActivity.class);
        intent.putExtra("tabIndex", this.activity.initStep);
        this.activity.startActivity(intent);
        this.helper.dismissDialog();
        this.activity.finish();
        return;
    }
  }
}
