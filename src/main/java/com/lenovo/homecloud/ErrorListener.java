package com.lenovo.homecloud;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

 class ErrorListener implements MediaPlayer.OnErrorListener {
    final MultiPlayer multiPlayer;
	ErrorListener(MultiPlayer multiPlayer) {
    	this.multiPlayer = multiPlayer;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MusicPlaybackService", "onError");
		switch (what) {
        // Returning true marks the error as handled, so no completion callback follows. The new
        // player gets its completion and error listeners only when open() runs again.
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // Any server death is serious. We should probably release the mediaplayer,
                // and then create a new one.
        	this.multiPlayer.ready = false;
        	this.multiPlayer.prepared = false;
             this.multiPlayer.player.release();
             
             this.multiPlayer.player = new MediaPlayer();
             this.multiPlayer.player.setWakeMode(this.multiPlayer.service, PowerManager.PARTIAL_WAKE_LOCK);
             // Send ourselves a message to try opening the file again in two seconds
             this.multiPlayer.handler.sendMessageDelayed(this.multiPlayer.handler.obtainMessage(3), 2000);
             break;
     default:
         Log.d("MultiPlayer", "Error: " + what + "," + extra);
         // Returning false lets MediaPlayer go on to call the completion listener.
         return false;
		}
		return true;
	}
}
