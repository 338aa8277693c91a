/*
 * Click handler for a video row's checkbox; it forwards its fixed row position to the panel's
 * toggleSelection.
 */
package com.lenovo.homecloud.view;

import android.view.View;

class VideoCheckListener implements View.OnClickListener {
	final VideoUploadAdapter adapter;
	private final int position;

	VideoCheckListener(VideoUploadAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.panel.toggleSelection(position);
	}
}
