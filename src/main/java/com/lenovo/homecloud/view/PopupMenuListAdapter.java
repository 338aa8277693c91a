package com.lenovo.homecloud.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.ProgressData;

import java.util.List;

/**
 * Rows use getTextResId as a string resource id and getIconResId as a drawable resource id.
 */
public class PopupMenuListAdapter extends ArrayAdapter {
	
	private int layoutRes;
	private LayoutInflater inflater;
	final PopupMenuPanel menu;

	public PopupMenuListAdapter(PopupMenuPanel menu, Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.menu = menu;
		this.layoutRes = textViewResourceId;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, 
			ViewGroup parent) {
		
		ProgressData item = (ProgressData) getItem(position);
		MenuItemHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
			holder = new MenuItemHolder(this);
			holder.label = (TextView) convertView.findViewById(R.id.textView);
			// Read only when a row is inflated. With left gravity, the padding below places the
			// icon from the left edge.
			if (menu.textCenter) {
			    holder.label.setGravity(Gravity.LEFT);
			}
			convertView.setTag(holder);
		} else {
			holder = (MenuItemHolder) convertView.getTag();
		}
		
		holder.label.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
		// A textResId of zero means no label text, so the row may show only its icon.
		if (item.getTextResId() != 0) {
		    holder.label.setText(item.getTextResId());
		} else if (menu.textCenter && item.getIconResId() != 0) {
			// icon-only entry: pad so the icon sits in the middle of the list
			Drawable midIcon = getContext().getResources().getDrawable(item.getIconResId());
			int iconWidth = midIcon.getIntrinsicWidth();
			int panelWidth = parent.getWidth();
			// Example: a 300 px list and a 48 px icon give 126 px of left padding.
			int padding = (panelWidth - iconWidth)/2;
			holder.label.setPadding(padding, 0, 0, 0);
		}
		
		return convertView;
	}
}
