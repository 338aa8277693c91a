/*
 * Flips the selected state of setDefaultText on each click; ConfirmSelectionClickListener reads
 * that state to decide whether to save the default.
 */
package com.lenovo.homecloud;

import android.view.View;

class ToggleSelectionClickListener implements View.OnClickListener{
    final SettingHCCBroadcastDeviceListActivity activity;
    
    ToggleSelectionClickListener(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDefaultText.setSelected(!activity.setDefaultText.isSelected());
    }
    
}
