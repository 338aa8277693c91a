/*
 * Click handler that closes the modify-password screen's prompt popup if it is showing.
 */
package com.lenovo.homecloud;

import android.view.View;

class ModifyPasswordDismissListener implements View.OnClickListener {
    final SettingAccountModifyPasswordActivity activity;

    ModifyPasswordDismissListener(SettingAccountModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A null or already hidden popup leaves the click with nothing to do.
        if (activity.promptPopup != null && activity.promptPopup.isShowing()) {
            activity.promptPopup.dismiss();
        }

    }
}
