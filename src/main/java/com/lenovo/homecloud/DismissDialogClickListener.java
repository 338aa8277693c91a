package com.lenovo.homecloud;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    DismissDialogClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the details dialog whose button this is; a no-op when it is not open.
        if (this.activity.detailsDialog != null && this.activity.detailsDialog.isShowing()) {
            this.activity.detailsDialog.dismiss();
        }

    }
}
