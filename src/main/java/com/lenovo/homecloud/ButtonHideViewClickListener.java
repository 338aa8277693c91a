/*
 * Click listener that sets the button screen's guide layout to GONE, which also frees the space it
 * took up.
 */
package com.lenovo.homecloud;

import android.view.View;

class ButtonHideViewClickListener implements View.OnClickListener {
	final MouseRunningActivityButton button;

	ButtonHideViewClickListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		button.guideLayout.setVisibility(View.GONE);
	}
}
