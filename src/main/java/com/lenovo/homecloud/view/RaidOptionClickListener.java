/*
 * Passes the id of a clicked RAID option view to page.updateSelection.
 */
package com.lenovo.homecloud.view;

import android.view.View;

class RaidOptionClickListener implements View.OnClickListener {
	final RaidConfigSetPage page;

	RaidOptionClickListener(RaidConfigSetPage page2) {
		super();
		page = page2;
	}

	@Override
	public void onClick(View v) {
		page.updateSelection(v.getId());
	}
}
