package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.view.ItemActionListener;

class ItemSelectListener implements ItemActionListener {

 final MusicPlayActivity activity;

    ItemSelectListener(MusicPlayActivity musicplayactivity) {
    	activity=musicplayactivity;
    }

    public void onItemAction(View view, long l, int i) {
        // Note the argument order: the int goes first, the long second.
        activity.seekBy(i, l);
    }
	
}
