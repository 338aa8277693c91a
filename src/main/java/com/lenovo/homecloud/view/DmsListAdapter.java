/*
 * Adapter for the chosen server's children that reads MediaShareView.dmsItems live, so
 * refreshDmsList only needs to notify it; each row shows one entry's title.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;

class DmsListAdapter extends BaseAdapter {
	final MediaShareView owner;

	private LayoutInflater inflater;

	public DmsListAdapter(MediaShareView owner) {
		this.owner = owner;
		inflater = (LayoutInflater) owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MediaDataM getItemData(int position) {
		return (MediaDataM) owner.dmsItems.get(position);
	}

	public int getCount() {
		return owner.dmsItems.size();
	}

	public Object getItem(int position) {
		return getItemData(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dms_item, parent, false);
			name = (TextView) convertView.findViewById(R.id.name);
			// The tag is the TextView itself, as it is the only view each row updates.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		// title holds the entry title set by loadBookmarkList.
		name.setText(getItemData(position).getTitle());
		return convertView;
	}
}
