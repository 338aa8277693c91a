/*
 * Any click on the bound view cycles the play screen's repeat mode.
 */
package com.lenovo.homecloud;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final MusicPlayActivity activity;

    ViewClickListener(MusicPlayActivity musicplayactivity) {
    	activity = musicplayactivity;
    }

    public void onClick(View view) {
        activity.cycleRepeatMode();
    }
}
