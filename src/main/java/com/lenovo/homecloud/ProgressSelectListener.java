package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.view.ItemActionListener;

class ProgressSelectListener implements ItemActionListener {

 final MusicPlayActivity activity;

    ProgressSelectListener(MusicPlayActivity musicplayactivity) {
    	activity=musicplayactivity;
    }

    public void onItemAction(View view, long l, int i) {
        // Passes the int first and the long second to seekForward.
        activity.seekForward(i, l);
    }
	
}
