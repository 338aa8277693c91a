/*
 * Positive button of the delete confirmation. It closes the dialog, marks the pending action as
 * delete, and asks the server for the chosen item's physical path. VideoNetCallback gets that
 * reply and, seeing menu_delete, sends the actual file delete.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class VideoDeleteConfirmListener implements View.OnClickListener {
    final VideoAllView videoAlbum;
    private final ConfirmCancelDialogHelper dialog;
    private final int position;

    VideoDeleteConfirmListener(VideoAllView videoAlbum, ConfirmCancelDialogHelper dialog, int position) {
        this.videoAlbum = videoAlbum;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissDialog();
        videoAlbum.pendingAction = R.id.menu_delete;
        MediaDataM item = videoAlbum.items.get(position);
        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(item.getObjectId(), String.valueOf(item.getSize()), videoAlbum.netCallback);
    }
}
