package com.lenovo.homecloud;

import android.os.RemoteException;
import android.view.View;

class ControlClickListener implements View.OnClickListener {
    final MusicPlayActivity activity;
    ControlClickListener(MusicPlayActivity musicplayactivity) {
    	this.activity = musicplayactivity;
   }

    public void onClick(View view) {
       // Moves to the next track through the bound service. Ignored when not bound, and a
       // RemoteException is swallowed.
       if(this.activity.playbackService != null)
            try {
                this.activity.playbackService.skipToNext();
            } catch(RemoteException remoteexception) {
            }
     }
}
