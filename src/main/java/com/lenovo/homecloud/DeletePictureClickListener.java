/*
 * Handles the confirm button of a picture delete dialog by closing the dialog, recording the
 * pending action on the activity and requesting the physical path of the picture held at one list
 * position, so that the delete can follow once the answer arrives.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

/**
 * Confirm listener that sets pendingAction 5, so PlayNetworkCallback sends fileDelete for the
 * returned path. position is fixed at construction.
 */
class DeletePictureClickListener implements View.OnClickListener {

    private final ConfirmCancelDialogHelper dialog;
    private final int position;
    final PicturePlayActivity activity;

    DeletePictureClickListener(final PicturePlayActivity activity, final ConfirmCancelDialogHelper dialog, final int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismissDialog();
        // Set before the request goes out, so the answer handled by networkListener finds the
        // action already recorded.
        this.activity.pendingAction = 5;
        MediaDataM media = (MediaDataM) this.activity.mediaList.get(this.position);
        // The object id and the size, turned into text by String.valueOf, identify the picture to
        // the service.
        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(media.getObjectId(), String.valueOf(media
                .getSize()), this.activity.networkListener);
    }
}
