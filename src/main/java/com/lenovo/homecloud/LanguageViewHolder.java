/*
 * Caches a language row's label view so a recycled row needs no new lookup.
 */
package com.lenovo.homecloud;

import android.widget.TextView;

class LanguageViewHolder {

	final LanguageListAdapter adapter;
	TextView label;
	LanguageViewHolder(LanguageListAdapter adapter) {
		this.adapter = adapter;
	}
}
