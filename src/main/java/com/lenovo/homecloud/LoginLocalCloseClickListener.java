/*
 * On click, dismisses the helper's confirm dialog and then finishes the local login activity. The
 * dialog is closed before the activity it belongs to ends.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class LoginLocalCloseClickListener implements View.OnClickListener {
  private final ConfirmCancelDialogHelper helper;
  final LoginLocalActivity activity;

  LoginLocalCloseClickListener(LoginLocalActivity activity, ConfirmCancelDialogHelper helper) {
    this.activity = activity;
    this.helper = helper;
  }

  public void onClick(View v) {
    this.helper.dismissDialog();
    this.activity.finish();
  }
}
