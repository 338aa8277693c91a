package com.lenovo.homecloud;

import android.widget.TextView;

/**
 * Holder for the text views of a detail item.
 */
class ItemViewHolder {

	/**
	 * Fixed at construction; titleView and summaryView stay null until someone assigns them.
	 */
	final WifiDetailAdapter parent;

    /**
	 * Constructor
	 * 
	 * @param parent
	 *            The adapter that created this view.
	 */
	ItemViewHolder(WifiDetailAdapter parent) {
		this.parent = parent;
	}

	/**
	 * Text view of the detail title.
	 */
	TextView titleView;

	/**
	 * Text view of the detail summary.
	 */
	TextView summaryView;
}
