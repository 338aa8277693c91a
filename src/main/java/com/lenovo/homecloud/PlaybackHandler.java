/*
 * Runs the playback service's timed work on its thread, keyed by message code: 1 repeats or
 * advances after a track ends, 2 releases the wake lock, 3 reopens the current track, 4 applies an
 * audio focus change from arg1, and 5 and 6 step the volume down or up. The volume field is this
 * handler's own fade level and is written to the player at each step. Codes 5 and 6 re-post
 * themselves every 10 ms until they reach a bound.
 */
package com.lenovo.homecloud;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PlaybackHandler extends Handler {
    final MusicPlaybackService service;
    
	float volume = 1.0F;
    
    PlaybackHandler(MusicPlaybackService servcie) {
    	this.service = servcie;
    }

    public void handleMessage(Message message) {
        switch(message.what) {
        case 1: // '\001'
            // Repeat mode 1 replays the same track from position 0; any other mode calls
            // gotoNext(false).
            if(service.repeatMode == 1) {
                	service.seekTo(0L);
                	service.play();
            } else {
                	service.gotoNext(false);
            }
            break;

        case 3: // '\003'
            // reopen the track at trackIndex unless paused
        	if(service.paused) { 
          	  service.gotoNext(true);
          	  break;
            }
            service.openTrack(service.tracks[service.trackIndex]);
            break;

        case 2: // '\002'
        	service.wakeLock.release();
            break;

        case 4: // '\004'
            switch(message.arg1) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            	// stop raising the volume and start lowering it
            	service.handler.removeMessages(6);
            	service.handler.sendEmptyMessage(5);
            	break;
            // A transient loss records whether playback was running so that a later
            // AUDIOFOCUS_GAIN can resume it; a permanent loss clears that flag while playing. Both
            // cases pause.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            	Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                if(service.isPlaying())
                	service.resumeOnFocus = true;
                service.pause();
            	break;
            case AudioManager.AUDIOFOCUS_LOSS:
            	Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS");
                if(service.isPlaying())
                	service.resumeOnFocus = false;
                service.pause();
            	break;

            case AudioManager.AUDIOFOCUS_GAIN:
            	Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_GAIN");
                // A gain restarts playback only when it is stopped and a transient loss asked to
                // resume, with the volume set to 0 first. Otherwise any pending duck is cancelled
                // and the volume climbs back.
                if(!service.isPlaying() &&
                		service.resumeOnFocus) {
                	service.resumeOnFocus = false;
                    this.volume = 0.0F;
                    service.player.setVolume(this.volume);
                    service.play();
                    break;
                }
                service.handler.removeMessages(5);
            	service.handler.sendEmptyMessage(6);
            	break;

            default:
                Log.e("MediaPlaybackService", "Unknown audio focus change code");
                break;
            }
            break;

        case 5: // '\005'
        	// Each step takes 0.05 off. From 1.0 the volume reaches the 0.2 floor in about 16
        	// steps, roughly 160 ms, and is then clamped exactly to the floor.
        	this.volume -= 0.05F;
            if(this.volume > 0.2F) {
                service.handler.sendEmptyMessageDelayed(5, 10L);
            } else {
            	this.volume = 0.2F;
            }
            service.player.setVolume(this.volume);
            break;

        case 6: // '\006'
        	// Each step adds 0.01, so rising from 0.2 to the 1.0 cap takes about 80 steps, roughly
        	// 800 ms.
        	this.volume += 0.01F;
            if(this.volume < 1.0F)
                service.handler.sendEmptyMessageDelayed(6, 10L);
            else
            	this.volume = 1.0F;
            service.player.setVolume(this.volume);
            break;
        }
    }
}
