/*
 * Confirm-button handler for deleting a remote file-list item. It shows the adapter's wait dialog
 * and picks one of three service requests for the item's path. A top-level public folder uses the
 * public delete, other folders use the directory delete, and files use the file delete. The
 * adapter's context receives the result as the RequestListener. The request task is kept in
 * adapter.currentTask, and the confirm dialog is then closed.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;

class NetworkFileClickListener implements View.OnClickListener {
    final LocalFileAdapter adapter;
    private final FileListItem item;
    private final ConfirmCancelDialogHelper dialogHelper;

    NetworkFileClickListener(LocalFileAdapter adapter, FileListItem item, ConfirmCancelDialogHelper dialogHelper) {
        this.adapter = adapter;
        this.item = item;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onClick(View v) {
        // When the context does not implement RequestListener, no request is sent and only the
        // dialog closes.
        if (adapter.context instanceof RequestListener) {
            adapter.waitDialog.show();
            RequestListener listener = (RequestListener) adapter.context;
            // a '|'-prefixed path without a further separator is a top-level public folder
            if (item.getPath().charAt(0) == '|' && item.getPath().indexOf(File.separator, 2) == -1) {
                adapter.currentTask = ServiceRequestFactory.getInstance().publicDirDelete(FileTools.stripPrefixMarker(item.getPath()), listener);
            } else {
                if (item.isFolder())
                    adapter.currentTask = ServiceRequestFactory.getInstance().dirDelete(FileTools.stripPrefixMarker(item.getPath()), listener);
                else
                    adapter.currentTask = ServiceRequestFactory.getInstance().fileDelete(FileTools.stripPrefixMarker(item.getPath()), listener);
            }
        }
        dialogHelper.dismissDialog();
    }
}
