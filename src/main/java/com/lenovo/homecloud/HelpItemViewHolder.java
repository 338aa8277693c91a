/*
 * Caches the text view of one help row for reuse.
 */
package com.lenovo.homecloud;

import android.widget.TextView;

class HelpItemViewHolder {
	final HelpListAdapter adapter;

	TextView textView;

	HelpItemViewHolder(HelpListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
