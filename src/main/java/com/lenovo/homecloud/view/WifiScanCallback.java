/*
 * Receives replies to the Wi-Fi settings page's requests and updates the page's shared fields. Key
 * 77 carries a scan result, which is parsed from a JSON array into wifiItems. Key 78 carries a
 * status code that decides the toast, a retry or a refresh. Both paths clear busy UI state and
 * refresh the adapter.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.WifiData;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class WifiScanCallback implements RequestListener {
    final SettingWifiPage page;

    WifiScanCallback(SettingWifiPage settingWifiPage) {
        this.page = settingWifiPage;
    }

    @Override
    public void onMessageSent(int key) {
    }

    @Override
    public void onMessageReply(int key, int error, String result) {
        switch (key) {
            case 77:
                // Error -1 and code 9999 each show a toast and leave the list untouched, code 9998
                // is skipped without a message, and any other reply is parsed as the list.
                if (error == -1) {
                    showToast(R.string.error_network);
                } else if (result.equalsIgnoreCase("9999")) {
                    showToast(R.string.odm_error_access_deny);
                } else if (!result.equalsIgnoreCase("9998")) {
                    parseWifiList(result);
                }
                // These steps run whatever the outcome, so the list, adapter, spinner and button
                // are restored even after an error.
                this.page.wifiList.setVisibility(View.VISIBLE);
                // With no entries, no row 0 is bound to style the footer, so it is styled here as
                // a single item, and layout params are created if it has none.
                if (this.page.wifiItems.size() == 0) {
                    this.page.footerView.setBackgroundResource(this.page.singleItemBackgrounds[this.page.windowStyle]);
                    this.page.footerText.setTextColor(this.page.getContext().getResources().getColor(this.page.itemTextColors[this.page.windowStyle]));
                    if (this.page.footerView.getLayoutParams() != null) {
                        this.page.footerView.getLayoutParams().height = this.page.getResources().getDimensionPixelOffset(R.dimen.setting_line_background_height);
                    } else {
                        this.page.footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.page.getResources().getDimensionPixelOffset(R.dimen.setting_line_background_height)));
                    }
                }
                this.page.wifiAdapter.notifyDataSetChanged();
                this.page.refreshProgress.setVisibility(View.INVISIBLE);
                this.page.wifiButton.setEnabled(true);
                break;
            case 78:
                // Code 9998 with a network selected triggers a retry. A clear request is sent with
                // no listener, the page reconnects to the same network, the selection is dropped
                // and awaitingResult is set before the early return.
                if (result.equalsIgnoreCase("9998")) {
                    showToast(R.string.odm_error_wifi_state_error_message);
                    if (this.page.selectedNetwork != null) {
                        this.page.scanTask = ServiceRequestFactory.getInstance().wifiClear(this.page.selectedNetwork.getWifiName(), null);
                        // The network is passed here before selectedNetwork is set to null on the
                        // next line; swapping the two lines would hand connectToWifi null.
                        this.page.connectToWifi(this.page.selectedNetwork);
                        this.page.selectedNetwork = null;
                        this.page.wifiAdapter.notifyDataSetChanged();
                        this.page.awaitingResult = true;
                        return;
                    }
                }
                // Every other outcome drops the selection so the row spinner disappears, then maps
                // the result to a toast. Code 9998 with no selection, or a code not listed, shows
                // no toast unless error is -1.
                this.page.selectedNetwork = null;
                this.page.wifiAdapter.notifyDataSetChanged();
                if (error == -1) {
                    showToast(R.string.error_network);
                } else if (result.equalsIgnoreCase("9999")) {
                    showToast(R.string.odm_error_access_deny);
                } else if (result.equalsIgnoreCase("9997")) {
                    showToast(R.string.odm_error_wifi_state_error_message);
                } else if (result.equalsIgnoreCase("0000")) {
                    showToast(R.string.setting_wifi_contect_success);
                    // Only success code 0000 makes the page refresh the list.
                    this.page.refreshOrScan();
                }
                break;
            default:
        }
    }

    @Override
    public void onMessageFailed(int key) {
        // Cancels whichever request scanTask last referenced and hides the refresh spinner,
        // whatever the key.
        this.page.scanTask.cancel(true);
        this.page.refreshProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the items first, so a malformed element leaves only the entries parsed before it; the
     * exception is swallowed. Fields map ssid to name, authmode to auth mode, hwaddr to hardware
     * address, rssi to signal and state to connected.
     */
    private ArrayList parseWifiList(String message) {
        try {
            this.page.wifiItems.clear();
            // Input that is not a JSON array throws here, after the clear, and leaves the list
            // empty.
            JSONArray jSONArray = new JSONArray(message);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String wifiName = jSONObject.getString("ssid");
                String wifiAuthMode = jSONObject.getString("authmode");
                String wifiHwAddr = jSONObject.getString("hwaddr");
                int wifiSignal = jSONObject.getInt("rssi");
                int wifiConnected = jSONObject.getInt("state");
                WifiData data = new WifiData();
                data.setWifiName(wifiName);
                data.setWifiSignal(wifiSignal);
                data.setWifiAuthMode(wifiAuthMode);
                data.setWifiHwAddr(wifiHwAddr);
                data.setWifiConnected(wifiConnected);
                this.page.wifiItems.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the page's own list, the same one the adapter reads.
        return this.page.wifiItems;
    }

    private void showToast(int message) {
        // Uses the application context and the short toast length.
        Toast.makeText(this.page.getContext().getApplicationContext(), this.page.getContext().getResources().getString(message), Toast.LENGTH_SHORT).show();
    }
}
