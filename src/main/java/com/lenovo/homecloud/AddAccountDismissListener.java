/*
 * Click handler that closes the add-account prompt popup if it is on screen.
 */
package com.lenovo.homecloud;

import android.view.View;

class AddAccountDismissListener implements View.OnClickListener {
    final SettingAccountAddAccountActivity activity;

    AddAccountDismissListener(SettingAccountAddAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A null or hidden popup makes the click a no-op.
        if (activity.promptPopup != null && activity.promptPopup.isShowing()) {
            activity.promptPopup.dismiss();
        }

    }
}
