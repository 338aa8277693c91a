/*
 * Opens the detail view for the tapped renderer by indexing the static PlayControl.renderers list
 * with the clicked position, so that list must be in the same order as the rows shown.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.MediaRendererState;

class PlayControlItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final PlayControl control;

    PlayControlItemClickListener(PlayControl playControl) {
        control = playControl;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        control.openDetail((MediaRendererState) PlayControl.renderers.get(i));
    }
}
