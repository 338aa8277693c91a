/*
 * Caches the label of one popup menu row in the row tag.
 */
package com.lenovo.homecloud.view;

import android.widget.TextView;

class MenuItemHolder {
	MenuItemHolder(PopupMenuListAdapter adapter) {
		this.adapter = adapter;
	}

	TextView label;
	final PopupMenuListAdapter adapter;
}
