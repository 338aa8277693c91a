package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

/**
 * Confirm button of the share dialog. position is captured when the dialog is built, so the
 * request uses that item even if currentIndex has changed since.
 */
class PictureShareClickListener implements View.OnClickListener {

    private final ConfirmCancelDialogHelper dialog;
    private final int position;
    final PicturePlayActivity activity;

    PictureShareClickListener(final PicturePlayActivity activity, final ConfirmCancelDialogHelper dialog, final int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismissDialog();
        // Set before the request so the type 61 reply is handled as a share.
        this.activity.pendingAction = 2;
        MediaDataM media = (MediaDataM) this.activity.mediaList.get(this.position);
        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(media.getObjectId(), String.valueOf(media
                .getSize()), this.activity.networkListener);
    }
}
