/*
 * Groups the icon, name and network-type views that DeviceAdapter.bindView looks up and fills for
 * one row.
 */
package com.lenovo.homecloud;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {

	final DeviceAdapter adapter;

	DeviceViewHolder(DeviceAdapter deviceAdapter) {
		this.adapter = deviceAdapter;
	}

	public ImageView iconView;
	public TextView nameText;
	public TextView netTypeText;
}
