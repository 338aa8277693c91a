/*
 * Adapts the owning page's wifiItems list to list rows, and reads the page's window style,
 * selection and style tables directly. Each new row is inflated once and given a holder, and every
 * call then rebinds it: the name, a lock icon chosen by auth mode, a signal-level icon, a
 * connecting marker for state 2 and a spinner for the selected network. Binding the first row also
 * restyles the page's footer.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.WifiData;

class WifiListAdapter extends BaseAdapter {
    final SettingWifiPage page;
    /**
     * Indexed by page.windowStyle, so that value must be 0 or 1.
     */
    private int[] itemLayouts = new int[]{R.layout.setting_wifi_list_item, R.layout.setting_wifi_list_item_dark};
    private LayoutInflater inflater;
    /**
     * Five icons for signal levels -1 through 3, looked up as level + 1.
     */
    int[] signalIcons = new int[]{R.drawable.setting_wifi_list_signal0, R.drawable.setting_wifi_list_signal1, R.drawable.setting_wifi_list_signal2, R.drawable.setting_wifi_list_signal3, R.drawable.setting_wifi_list_signal4};

    public long getItemId(int position) {
        return 0;
    }

    public WifiListAdapter(SettingWifiPage settingWifiPage) {
        this.page = settingWifiPage;
        this.inflater = (LayoutInflater) settingWifiPage.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Maps a 0..100 signal strength onto one of the buckets; -1 when there is no signal.
    private int signalLevel(int rssi, int buckets) {
        // A strength of zero or less counts as no signal.
        if (rssi <= 0) {
            return -1;
        }
        if (rssi >= 100) {
            return buckets - 1;
        }
        // With 4 buckets the step is 100 / 3 = 33, so 32 gives 0, 50 gives 1 and 99 gives 3; the +
        // 0 changes nothing.
        return (rssi + 0) / (100 / (buckets - 1));
    }

    private int signalIcon(int rssi) {
        // Shifts levels -1..3 into icon indexes 0..4; for example, strength 50 gives level 1 and
        // icon index 2.
        return this.signalIcons[signalLevel(rssi, 4) + 1];
    }

    public WifiData getWifiItem(int position) {
        return (WifiData) this.page.wifiItems.get(position);
    }

    public int getCount() {
        // Counts straight from the page's list, so whoever changes that list must call
        // notifyDataSetChanged afterwards.
        return this.page.wifiItems.size();
    }

    public Object getItem(int position) {
        return getWifiItem(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItemHolder holder;
        // A new row is inflated with the layout for the current style and its views are found once
        // and stored in the tagged holder; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayouts[this.page.windowStyle], parent, false);
            holder = new WifiItemHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.signalView = (ImageView) convertView.findViewById(R.id.signal);
            holder.lockView = (ImageView) convertView.findViewById(R.id.statelock);
            holder.connectingView = (ImageView) convertView.findViewById(R.id.connecting);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.refresh_bar);
            convertView.setTag(holder);
        } else {
            holder = (WifiItemHolder) convertView.getTag();
        }
        WifiData item = getWifiItem(position);
        holder.nameView.setText(item.getWifiName());
        if ("--".equalsIgnoreCase(item.getWifiAuthMode())) {
            holder.lockView.setVisibility(View.INVISIBLE);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
        }
        // The signal icon is hidden only for state 1 with signal -1; any other signal of zero or
        // less still shows the icon at index 0.
        if (item.getWifiConnected() == 1 && item.getWifiSignal() == -1) {
            holder.signalView.setVisibility(View.INVISIBLE);
        } else {
            holder.signalView.setImageResource(signalIcon(item.getWifiSignal()));
            holder.signalView.setVisibility(View.VISIBLE);
        }
        // State 2 shows the connecting marker, the same state for which a tap opens the detail
        // screen.
        if (item.getWifiConnected() == 2) {
            holder.connectingView.setVisibility(View.VISIBLE);
        } else {
            holder.connectingView.setVisibility(View.INVISIBLE);
        }
        // The spinner shows on every row whose hardware address equals the selected one, ignoring
        // case.
        if (this.page.selectedNetwork == null || !this.page.selectedNetwork.getWifiHwAddr().equalsIgnoreCase(item.getWifiHwAddr())) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        // Row 0 takes background 0 from the style's table and every other row takes background 1.
        // Binding row 0 also sets the footer's background 2 and text color, and sets its line
        // height only when it already has layout params.
        if (position == 0) {
            convertView.setBackgroundResource(this.page.itemBackgrounds[this.page.windowStyle][0]);
            if (this.page.footerView.getLayoutParams() != null) {
                this.page.footerView.getLayoutParams().height = this.page.getResources().getDimensionPixelOffset(R.dimen.setting_line_background_height);
            }
            this.page.footerView.setBackgroundResource(this.page.itemBackgrounds[this.page.windowStyle][2]);
            this.page.footerText.setTextColor(this.page.getContext().getResources().getColor(this.page.itemTextColors[this.page.windowStyle]));
        } else {
            convertView.setBackgroundResource(this.page.itemBackgrounds[this.page.windowStyle][1]);
        }
        return convertView;
    }
}
