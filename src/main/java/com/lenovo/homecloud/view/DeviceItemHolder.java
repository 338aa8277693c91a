/*
 * Caches the three child views of one device row so DeviceListAdapter.getView can reuse a recycled
 * row without repeating findViewById.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceItemHolder {
	TextView name;
	ImageView icon;
	ImageView selectedMark;
	final DeviceListAdapter adapter;

	DeviceItemHolder(DeviceListAdapter adapter) {
		this.adapter = adapter;
	}
}
