/*
 * On click, saves the chosen bookmark and device name as the default only when setDefaultText is
 * in the selected state, and returns the result either way.
 */
package com.lenovo.homecloud;

import android.view.View;

class ConfirmSelectionClickListener implements View.OnClickListener {

    final SettingHCCBroadcastDeviceListActivity activity;

    ConfirmSelectionClickListener(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (activity.setDefaultText.isSelected()) {
            activity.saveDefaultRenderer(activity.defaultBookmark, activity.devName);
            activity.returnResult();
        } else {
            activity.returnResult();
        }
    }
}
