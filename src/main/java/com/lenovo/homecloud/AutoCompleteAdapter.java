/*
 * Supplies string items to a filterable drop-down, such as an auto-complete field. The item list
 * can be swapped through setItems, and the count and item lookups treat a null list as empty.
 * Filtering goes to an AccountListFilter that is created on first request and reused after that.
 * New rows are inflated from a layout and given a configurable left padding.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * Left padding in pixels for each newly inflated row's text; the top, right and bottom
	 * paddings keep the layout's values.
	 */
	private int padding;
	List items;
	private AccountListFilter filter;

	public AutoCompleteAdapter(Context context, int padding) {
		this.context = context;
		this.padding = padding;
		items = new ArrayList();
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new AccountListFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : (String) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.auto_complete_text_item, null);
			text = (TextView) convertView.findViewById(R.id.text);
			text.setPadding(padding, text.getPaddingTop(),
					text.getPaddingRight(), text.getPaddingBottom());
		} else {
			text = (TextView) convertView;
		}
		// Entries are cast to CharSequence here and to String in getItem, so each item must be
		// text.
		text.setText((CharSequence) items.get(position));
		return text;
	}
}
