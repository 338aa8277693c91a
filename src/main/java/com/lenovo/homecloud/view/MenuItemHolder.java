package com.lenovo.homecloud.view;

import android.widget.TextView;

/**
 * Caches the row label so findViewById runs once per inflated row.
 */
class MenuItemHolder {
	MenuItemHolder(MenuListAdapter2 adapter) {
		this.adapter = adapter;
	}

	TextView label;
	final MenuListAdapter2 adapter;
}
