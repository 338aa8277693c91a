/*
 * Holds one audio row's name, duration and checkbox views, stored as the row's tag for reuse.
 */
package com.lenovo.homecloud.view;

import android.widget.CheckBox;
import android.widget.TextView;

class AudioItemHolder {
	AudioItemHolder(MusicUploadView panel) {
		this.panel = panel;
	}

	TextView nameView;
	TextView durationView;
	CheckBox checkBox;
	final MusicUploadView panel;
}
