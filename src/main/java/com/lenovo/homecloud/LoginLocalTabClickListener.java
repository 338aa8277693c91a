package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Leaves the local login screen for a screen chosen by the activity's loginStatus.
 */
class LoginLocalTabClickListener implements View.OnClickListener {
  private final ConfirmCancelDialogHelper helper;
  final LoginLocalActivity activity;

  LoginLocalTabClickListener(LoginLocalActivity paramLoginLocalActivity, ConfirmCancelDialogHelper paramConfirmCancelDialogHelper) {
    this.activity = paramLoginLocalActivity;
    this.helper = paramConfirmCancelDialogHelper;
  }

  public void onClick(View paramView) {
    Intent localIntent = new Intent();
    // Status -1 opens the language list. Statuses 0 to 3 open the initialize tabs, and the status
    // itself is the tab index. Any other status does nothing and leaves the dialog open.
    switch (this.activity.loginStatus) {
      case -1:
    	 localIntent.setClass(activity, LanguageListAcitivity.class);
         activity.startActivity(localIntent);
         helper.dismissDialog();
         activity.finish();
        break;
      case 0:
      case 1:
      case 2:
      case 3:
        localIntent.setClass(this.activity, InitializeTabActivity.class);
        localIntent.putExtra("tabIndex", this.activity.loginStatus);
        this.activity.startActivity(localIntent);
        this.helper.dismissDialog();
        this.activity.finish();
        return;
    }
  }
}
