/*
 * Stops the playback service only when it is idle: not playing, not waiting to resume after focus
 * loss, not in use, and with no message 1 queued on the service handler. The message content is
 * ignored.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

class StopServiceHandler extends Handler {
    final MusicPlaybackService service;
	 
	 StopServiceHandler(MusicPlaybackService servcie) {
		this.service = servcie;
	}

     public void handleMessage(Message message) {
         if(service.isPlaying() ||
        		 service.resumeOnFocus ||
        		 service.serviceInUse ||
                service.handler.hasMessages(1))
             return;
         service.setIdle(true);
         // stopSelf with this startId leaves the service running if a newer start request has
         // arrived.
         service.stopSelf(service.startId);
	 }

}
