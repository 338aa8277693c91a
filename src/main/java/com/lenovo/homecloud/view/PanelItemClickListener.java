/*
 * Passes the tapped row's position to the panel's toggleItem, so a row click does the same as a
 * click on its checkbox.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

class PanelItemClickListener implements AdapterView.OnItemClickListener {
	PanelItemClickListener(MusicUploadView panel) {
		this.panel = panel;
	}

	final MusicUploadView panel;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		panel.toggleItem(position);
	}
}
