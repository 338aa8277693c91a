/*
 * Handles taps on rows of a settings Wi-Fi list. It reads the tapped entry from the owning page's
 * wifiItems and picks one of three actions from its state and auth mode: open a detail screen,
 * hand the entry to the page's connect method, or send a register request directly and mark the
 * row as selected.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.SettingWifiDetailActivity;
import com.lenovo.homecloud.content.WifiData;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class WifiItemClickListener implements AdapterView.OnItemClickListener {
    final SettingWifiPage page;

    WifiItemClickListener(SettingWifiPage settingWifiPage) {
        this.page = settingWifiPage;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions at or beyond the item count are ignored, so the get(position) calls below
        // cannot go out of range.
        if (position < this.page.wifiItems.size()) {
            if (((WifiData) this.page.wifiItems.get(position)).getWifiConnected() == 2) {
                Intent intent = new Intent(this.page.getContext(), SettingWifiDetailActivity.class);
                // The page's window style travels with the intent, and request code 1 identifies
                // this launch when its result comes back to the activity.
                intent.putExtra("window_style", this.page.windowStyle);
                ((Activity)this.page.getContext()).startActivityForResult(intent, 1);
            } else if (!"--".equalsIgnoreCase(((WifiData) this.page.wifiItems.get(position)).getWifiAuthMode())
                    && ((WifiData) this.page.wifiItems.get(position)).getWifiConnected() != 1) {
                // Reached only for entries whose auth mode is anything but "--" and whose state is
                // not 1; the page decides how to connect.
                this.page.connectToWifi((WifiData) this.page.wifiItems.get(position));
            } else {
                // The request result arrives on scanListener under its key; the stored hardware
                // address is trimmed first.
                this.page.scanTask = ServiceRequestFactory.getInstance().wifiRegister(
                        ((WifiData) this.page.wifiItems.get(position)).getWifiName(), ((WifiData) this.page.wifiItems.get(position))
                                .getWifiHwAddr().trim(), "", this.page.scanListener);
                // Recording the selection before notifying the adapter makes getView show the
                // progress spinner on rows whose hardware address matches this entry, until
                // selectedNetwork is cleared.
                this.page.selectedNetwork = (WifiData) this.page.wifiItems.get(position);
                this.page.wifiAdapter.notifyDataSetChanged();
            }
        }
    }
}
