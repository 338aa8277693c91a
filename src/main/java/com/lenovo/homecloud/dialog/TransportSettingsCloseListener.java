/*
 * Confirm-button handler for TransportSettingsDialog; dismissing fires any dismiss listener that
 * initViews registered.
 */
package com.lenovo.homecloud.dialog;

import android.view.View;

class TransportSettingsCloseListener implements View.OnClickListener{
    final TransportSettingsDialog owner;
    TransportSettingsCloseListener(TransportSettingsDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
