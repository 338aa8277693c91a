/*
 * Click listener that sets the activity's guide layout to GONE, which also frees its space.
 */
package com.lenovo.homecloud;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	final MouseRunningActivity activity;

	HideViewClickListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.guideLayout.setVisibility(View.GONE);
	}
}
