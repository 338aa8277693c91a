package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class AdminLoginClickListener implements View.OnClickListener {

    private final ConfirmCancelDialogHelper dialogHelper;

    final InitializeTabActivity activity;

    AdminLoginClickListener(InitializeTabActivity activity, ConfirmCancelDialogHelper dialogHelper) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onClick(View v) {
        dialogHelper.dismissDialog();
        // Dismisses the dialog first, reports the "lenovo_id" init step with a null value, then
        // starts a device login as "admin" with the stored password.
        ServiceRequestFactory.getInstance().initStepFinishedSet("lenovo_id", null);
        DeviceLoginHelper loginHelper = new DeviceLoginHelper(activity, "admin",
                SessionState.getPassword(), true);
        loginHelper.connect();
    }
}
