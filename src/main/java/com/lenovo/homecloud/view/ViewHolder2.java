package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a row's child views so they are found once per inflated row.
 */
class ViewHolder2 {
    final WifiListAdapter adapter;
	TextView nameView;
	ImageView signalView;
	ImageView lockView;
	ImageView connectingView;
	ProgressBar progressBar;

    ViewHolder2(WifiListAdapter wifiListAdapter) {
        this.adapter = wifiListAdapter;
    }
}
