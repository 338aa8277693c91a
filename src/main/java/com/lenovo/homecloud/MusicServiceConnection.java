/*
 * Tracks the play screen's binding to the playback service. On connect, the binder is wrapped into
 * the service interface and stored in playbackService before startPlaybackFromIntent runs. On
 * disconnect, the field is set to null, and the click listeners check for that before calling it.
 */
package com.lenovo.homecloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MusicServiceConnection implements ServiceConnection {
    final MusicPlayActivity activity;

    MusicServiceConnection(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentname,
            IBinder ibinder) {
        activity.playbackService = MusicPlaybackServiceStub
                .asInterface(ibinder);
        activity.startPlaybackFromIntent();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        activity.playbackService = null;
    }
}
