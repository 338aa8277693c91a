/*
 * Passes each repeat tick of a held fast-forward view, with its repeat count and hold time, to the
 * activity's seekForward.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.view.RepeatListener;

class FastForwardRepeatListener implements RepeatListener {

 final MusicPlayActivity activity;

    FastForwardRepeatListener(MusicPlayActivity musicplayactivity) {
    	activity=musicplayactivity;
    }

    public void onRepeat(View view, long duration, int repeatCount) {
        activity.seekForward(repeatCount, duration);
    }
	
}
