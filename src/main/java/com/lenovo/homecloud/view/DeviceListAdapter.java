/*
 * Adapter for the device popup list that reads rows straight from MediaShareView.deviceList, so
 * each notifyDataSetChanged shows the latest list. Each row shows the server name and an icon,
 * which is loaded through the view's imageLoader or falls back to a fixed server drawable. A
 * selected mark appears on the row whose Bookmark matches the session token.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.loader.DisplayListener;

import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {

	final MediaShareView outer;
	DisplayListener imageCallback = new DeviceImageCallback(this);
	private LayoutInflater inflater;

	public DeviceListAdapter(MediaShareView outer, Context context) {
		this.outer = outer;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Map getDevice(int position) {
		return (Map) outer.deviceList.get(position);
	}

	public int getCount() {
		// A null list, before any scan or network reply, shows as zero rows.
		return outer.deviceList == null ? 0 : outer.deviceList.size();
	}

	public Object getItem(int position) {
		return getDevice(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItemHolder hodler;
		// New rows get a DeviceItemHolder stored as the view tag; recycled rows reuse it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_dev_select_item,
					parent, false);
			hodler = new DeviceItemHolder(this);
			hodler.name = (TextView) convertView.findViewById(R.id.dev_name);
			hodler.icon = (ImageView) convertView.findViewById(R.id.dev_icon);
			hodler.selectedMark = (ImageView) convertView
					.findViewById(R.id.dev_selected);
			convertView.setTag(hodler);
		} else {
			hodler = (DeviceItemHolder) convertView.getTag();
		}

		Map map = getDevice(position);
		String name = (String) map.get("Name");
		// Bookmark must be present, since toString is called on it directly.
		String bookmark = map.get("Bookmark").toString();
		hodler.name.setText(name);

		// Only a String Icon value is loaded. Otherwise the drawable is cleared, so a recycled row
		// keeps no earlier icon, and the server background is shown.
		if (map.get("Icon") != null && map.get("Icon") instanceof String) {
			outer.imageLoader.display((String) map.get("Icon"), hodler.icon,
					imageCallback);
		} else {
			hodler.icon.setImageDrawable(null);
			hodler.icon.setBackgroundResource(R.drawable.icon_server);
		}
		// The mark is set in both branches because a recycled row may carry the previous row's
		// state.
		if (SessionState.getSessionToken() != null
				&& SessionState.getSessionToken().equals(bookmark)) {
			hodler.selectedMark.setVisibility(View.VISIBLE);
		} else {
			hodler.selectedMark.setVisibility(View.INVISIBLE);
		}
		// The popup's progress bar, shown while deviceList was null, is hidden once rows exist.
		if (!outer.deviceList.isEmpty()) {
			outer.deviceProgress.setVisibility(View.GONE);
		}
		return convertView;
	}
}
