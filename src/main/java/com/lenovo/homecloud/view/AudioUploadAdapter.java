/*
 * Adapts the panel's items list into audio upload rows, reading each item as a NetworkDevice for
 * its checked state, file name and duration. Rows are recycled through an AudioItemHolder kept in
 * the view tag, and each bind attaches a fresh AudioCheckListener so clicks toggle the row
 * currently shown.
 */
package com.lenovo.homecloud.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.NetworkDevice;

class AudioUploadAdapter extends BaseAdapter {
	AudioUploadAdapter(MusicUploadView panel) {
		this.panel = panel;
	}

	final MusicUploadView panel;

	@Override
	public int getCount() {
		return panel.items.size();
	}

	@Override
	public Object getItem(int position) {
		return panel.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay stable while the items list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudioItemHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new AudioItemHolder(panel);
			convertView = LayoutInflater.from(panel.context).inflate(
					R.layout.audio_upload_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.video_name);
			viewHolder.durationView = (TextView) convertView
					.findViewById(R.id.video_long);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.is_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AudioItemHolder) convertView.getTag();
		}

		// The checkbox follows isChecked. Both branches run so recycled rows get reset.
		if (((NetworkDevice) panel.items.get(position)).isChecked()) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		// A new listener per bind is needed because recycled rows change position; a stale one
		// would toggle the wrong item.
		viewHolder.checkBox
				.setOnClickListener(new AudioCheckListener(this, position));
		viewHolder.nameView.setText(((NetworkDevice) panel.items
				.get(position)).getFileName());
		// The duration fills the second text line.
		viewHolder.durationView.setText(((NetworkDevice) panel.items
				.get(position)).getDuration());
		return convertView;
	}
}
