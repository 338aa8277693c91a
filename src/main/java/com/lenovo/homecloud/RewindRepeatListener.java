/*
 * Passes each repeat tick of a held rewind view, with its repeat count and hold time, to the
 * activity's seekBy.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.view.RepeatListener;

class RewindRepeatListener implements RepeatListener {

 final MusicPlayActivity activity;

    RewindRepeatListener(MusicPlayActivity musicplayactivity) {
    	activity=musicplayactivity;
    }

    public void onRepeat(View view, long duration, int repeatCount) {
        activity.seekBy(repeatCount, duration);
    }
	
}
