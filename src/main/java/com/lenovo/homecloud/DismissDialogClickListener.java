package com.lenovo.homecloud;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    DismissDialogClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The null and isShowing checks make this a no-op when no progress dialog is open.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }

    }
}
