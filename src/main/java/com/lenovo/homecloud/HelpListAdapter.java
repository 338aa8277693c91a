/*
 * Shows each string of the given array as one help row, reusing inflated rows through a
 * HelpItemViewHolder stored in the view tag and choosing a top, center or bottom background by
 * position.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class HelpListAdapter extends BaseAdapter {

	final SettingHelpActivity activity;
			
	private String[] items;

	private Context context;

	public HelpListAdapter(SettingHelpActivity activity,
			Context context, String[] items) {
		super();
		this.activity = activity;
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		// items must not be null; an empty array yields no rows.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpItemViewHolder holder = null;
		if (convertView == null) {
			holder = new HelpItemViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.setting_hcc_help_list_item, parent, false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.help_item);
			convertView.setTag(holder);
		} else {
			holder = (HelpItemViewHolder) convertView.getTag();
		}

		// A single row gets the top background because position 0 is tested first; with 4 rows,
		// row 0 is top, row 3 is bottom and rows 1 and 2 are center.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.list_light_top_selector);
		} else if (position == (getCount() - 1)) {
			convertView.setBackgroundResource(R.drawable.list_light_bottom_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.list_light_center_selector);
		}

		// The text is set after the background, so a recycled row shows the new position's string.
		holder.textView.setText((String) getItem(position));
		
		return convertView;

	}

}
