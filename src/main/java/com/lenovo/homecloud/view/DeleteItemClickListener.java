/*
 * Confirms a delete: it closes the dialog, marks the pending action as delete and asks
 * page.loadListener for the row's physical path. A path reply carrying this pending action leads
 * on to the file delete.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class DeleteItemClickListener implements View.OnClickListener {
    final MusicAllPage page;
    private final ConfirmCancelDialogHelper dialog;
    private final int position;

    DeleteItemClickListener(MusicAllPage page, ConfirmCancelDialogHelper dialog, int position) {
        this.page = page;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        page.pendingAction = R.id.music_list_menu_delete;
        // position was fixed when the dialog was built, so it must still index the same row in
        // page.items.
        MediaDataM mediaInfo = (MediaDataM) page.items.get(position);
        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(mediaInfo.getObjectId(), String.valueOf(mediaInfo.getSize()), page.loadListener);
    }

}
