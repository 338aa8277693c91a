/*
 * Handles a tap on a device row by storing the row's bookmark and name in the activity. When
 * rendererScreenBg is 0, the choice is saved at once and the result is returned. Otherwise the
 * clear, confirm and set-default controls are enabled and the adapter redraws with the tapped row
 * marked, and saving is left to the confirm button.
 */
package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {


    final SettingHCCBroadcastDeviceListActivity activity;
    
    DeviceItemClickListener(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        // Reads from activity.devices, which must be the list the adapter shows so that position
        // maps to the tapped row.
        activity.defaultBookmark = ((Map) activity.devices.get(position)).get("Bookmark").toString();
        activity.devName = (String) ((Map) activity.devices.get(position)).get("Name");
        if (activity.rendererScreenBg == 0) {
            activity.saveDefaultRenderer(activity.defaultBookmark, activity.devName);
            activity.returnResult();
        }else{
            activity.clearDefaultButton.setEnabled(true);
            activity.confirmButton.setEnabled(true);
            activity.setDefaultText.setEnabled(true);
            activity.adapter.setSelectedBookmark(activity.defaultBookmark);
            activity.adapter.notifyDataSetChanged();
        }

    }
}
