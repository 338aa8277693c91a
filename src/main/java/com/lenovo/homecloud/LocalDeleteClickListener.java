/*
 * Confirm-button handler for deleting a local file. It starts an asynchronous delete of the item's
 * file through FileTools using the adapter's context, and then closes the confirm dialog.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.display.FileTools;

class LocalDeleteClickListener implements View.OnClickListener {
   final LocalFileAdapter adapter;
   private final FileListItem item;
   private final ConfirmCancelDialogHelper dialogHelper;
   LocalDeleteClickListener(LocalFileAdapter adapter, FileListItem item, ConfirmCancelDialogHelper dialogHelper) {
    this.adapter = adapter;
    this.item = item;
    this.dialogHelper = dialogHelper;
}

   @Override
   public void onClick(View arg0) {
       FileTools.deleteFileAsync(adapter.context, item.getFile());
       dialogHelper.dismissDialog();
   }
}
