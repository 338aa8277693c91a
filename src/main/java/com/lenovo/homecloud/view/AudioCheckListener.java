/*
 * Click handler for a row checkbox in the audio upload list; it forwards its fixed row position to
 * the panel's toggleItem.
 */
package com.lenovo.homecloud.view;

import android.view.View;

class AudioCheckListener implements View.OnClickListener {
	final AudioUploadAdapter adapter;
	private final int position;

	AudioCheckListener(AudioUploadAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.panel.toggleItem(position);
	}
}
