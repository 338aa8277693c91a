/*
 * Lists language items with at most one selected entry, marked by a check drawable to the right of
 * its label. Selection is held as a LanguageItem and compared by code, so an equal-coded object
 * from another list still counts as selected. Row backgrounds differ for the first, last and
 * middle rows.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.homecloud.content.LanguageItem;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;
	/**
	 * Null until a row is chosen; while it is null, every row shows the unselected box.
	 */
	private LanguageItem selected;
	

	public LanguageListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}
	
	public ArrayList getItems() {
		return items;
	}
	
	public void setSelected(LanguageItem language) {
		selected = language;
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	public LanguageItem getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new LanguageViewHolder(this);
			// Inflating against the parent without attaching gives the row the parent's layout
			// params, and the list adds the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
			viewHolder.label = ((TextView) convertView.findViewById(R.id.language));
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = ((LanguageViewHolder) convertView.getTag());
		}
		// Position 0 is tested first, so a one-item list gets the top background. With three
		// items, positions 0, 1 and 2 get top, center and bottom.
		if(position == 0) {
			convertView.setBackgroundResource(R.drawable.language_top_selector);
		}else if(position == (getCount() - 1)) {
			convertView.setBackgroundResource(R.drawable.language_bottom_selector);
		}else {
			convertView.setBackgroundResource(R.drawable.language_center_selector);
		}
		LanguageItem item = (LanguageItem) items.get(position);
		viewHolder.label.setText(item.getName());
		if(selected != null && item.getCode().equals(selected.getCode())) {
			viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.checkbox_media_selected, 0);
		}else {
			viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.checkbox_media_unselected, 0);
		}
		return convertView;
	}

}
