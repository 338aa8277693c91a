/*
 * Handles the confirm button of a batch delete on the file-management screen. It first leaves
 * selection mode and closes the confirm dialog. It then collects the path of every selected item
 * into one JSON array and unselects each item. The array is sent as a single delete request, and
 * that request is the only task kept in the activity's selectedTasks list, where the back-key
 * listener can cancel it.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import org.json.JSONArray;

class DeleteSelectedClickListener implements View.OnClickListener {
  final FileManageActivity activity;
  private final ConfirmCancelDialogHelper dialogHelper;
  DeleteSelectedClickListener(FileManageActivity activity, ConfirmCancelDialogHelper dialogHelper) {
    this.activity = activity;
    this.dialogHelper = dialogHelper;
}
public void onClick(View v) {
  activity.selectionMode = false;
  activity.updateSelectionUi();
  activity.fileAdapter.setSelectionMode(activity.selectionMode);
  dialogHelper.dismissDialog();
  // Clearing first means only this batch request is tracked, so a back press cancels just this
  // delete.
  activity.selectedTasks.clear();
  JSONArray jsonArray = new JSONArray();
  for(FileListItem item : activity.fileItems) {
      if(item.isSelected()) {
          // The progress dialog is shown only once a selected item is found. With nothing
          // selected, "[]" is still sent.
          if(activity.progressDialog != null && !activity.progressDialog.isShowing()) {
              activity.progressDialog.show();
          }
          // Paths go into the array with their prefix marker stripped, the form the service
          // requests take.
          jsonArray.put(FileTools.stripPrefixMarker(item.getPath()));
          item.setSelected(false);
      }
  }
  String json = jsonArray.toString();
  SoapRequestTask task = ServiceRequestFactory.getInstance().fileDeleteV2(json, activity.fileCallback);
  activity.selectedTasks.add(task);
}
}
