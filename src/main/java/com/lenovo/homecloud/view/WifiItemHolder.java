/*
 * Caches one Wi-Fi row's child views so the adapter can rebind a recycled row without looking them
 * up again.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class WifiItemHolder {
    final WifiListAdapter adapter;
	TextView nameView;
	ImageView signalView;
	ImageView lockView;
	ImageView connectingView;
	ProgressBar progressBar;

    WifiItemHolder(WifiListAdapter wifiListAdapter) {
        this.adapter = wifiListAdapter;
    }
}
