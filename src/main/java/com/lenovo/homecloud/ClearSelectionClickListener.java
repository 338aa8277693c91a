/*
 * Clears the default device on click by setting the activity's bookmark and name to null, saving
 * that empty choice with saveDefaultRenderer and then returning the result.
 */
package com.lenovo.homecloud;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener{

    final SettingHCCBroadcastDeviceListActivity activity;
    
    ClearSelectionClickListener(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.defaultBookmark = null;
        activity.devName = null;
        activity.saveDefaultRenderer(activity.defaultBookmark, activity.devName);
        activity.returnResult();
    }
}
