/*
 * Click handler that only dismisses the dialog held by the given ConfirmCancelDialogHelper; the
 * file list and the activity stay unchanged.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class DeleteCancelClickListener implements View.OnClickListener {
  final FileManageActivity activity;
  private final ConfirmCancelDialogHelper dialogHelper;
DeleteCancelClickListener(FileManageActivity activity, ConfirmCancelDialogHelper dialogHelper) {
    this.activity = activity;
    this.dialogHelper = dialogHelper;
}
@Override
  public void onClick(View v) {
      dialogHelper.dismissDialog();
  }
}
