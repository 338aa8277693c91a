/*
 * Feeds the device list to an AdapterView. Each row shows the device's IP, a network-type label
 * looked up by its mode, and an icon that is grey unless the row's position matches the activity's
 * selectedDeviceIndex. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged to redraw.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.content.HCCDeviceData;

import java.util.ArrayList;

final class DeviceAdapter extends BaseAdapter {

	final FindDeviceActivity activity;

	protected ArrayList items;
	protected LayoutInflater inflater;

	public DeviceAdapter(FindDeviceActivity findDeviceActivity, ArrayList list) {
		super();
		this.activity = findDeviceActivity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// The modulo wraps positions past the end. For example, position 5 with 3 devices returns
		// item 2.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bindView(View view, Object data, int position) {
		DeviceViewHolder holder = new DeviceViewHolder(this);
		holder.iconView = (ImageView) view.findViewById(R.id.device_icon);
		holder.nameText = (TextView) view.findViewById(R.id.device_name);
		holder.netTypeText = (TextView) view.findViewById(R.id.device_net_type);
		HCCDeviceData device = (HCCDeviceData) data;
		holder.nameText.setText(device.getIp());
		String[] types = activity.getResources().getStringArray(R.array.device_net_type);
		// getMode() indexes the device_net_type string array directly, so it must lie between 0
		// and that array's length minus 1.
		holder.netTypeText.setText(types[device.getMode()]);
		// Only the row whose position equals selectedDeviceIndex gets the non-grey icon.
		if (activity.selectedDeviceIndex == position) {
			holder.iconView.setImageResource(R.drawable.hcc_device_icon);
		} else {
			holder.iconView.setImageResource(R.drawable.hcc_device_icon_grey);
		}
		// The tag holds the device itself, not the holder, and a fresh holder is built on every
		// bind.
		view.setTag(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hcc_device_item, parent, false);
		}

		// A position past the end only logs an error and returns the row unbound, so getItem is
		// never reached from here when the list is empty.
		if (position >= getCount()) {
			FileLog.error("FindDeviceActivity",
					"list do not have any element at position ");
		} else {
			// add data to the view
			Object data = getItem(position);
			bindView(convertView, data, position);
		}

		return convertView;
	}

}
