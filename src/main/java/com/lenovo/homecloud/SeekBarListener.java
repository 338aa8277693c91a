/*
 * Connects the play screen's seek bar to playback. While the bar is dragged, it previews the
 * target time in the position label. On release, it seeks the bound service and refreshes
 * progress. The bar's progress is read as thousandths of the track duration.
 */
package com.lenovo.homecloud;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

 final MusicPlayActivity activity;

    SeekBarListener(MusicPlayActivity activity) {
    	this.activity=activity;
    }

    public void onProgressChanged(SeekBar seekbar, int progress,
            boolean fromuser) {
        if(activity.seekBarDragging) {
            long l = SystemClock.elapsedRealtime();
            // Label updates are limited to one per 250 ms of elapsed real time. For progress 500
            // on a 240000 ms track, the preview is 120000 ms, formatted from 120 seconds.
            if(l - activity.lastSeekDelta > 250L) {
                activity. lastSeekDelta = l;
                activity. seekPosition = (progress * activity.duration) / 1000L;
                if(activity.seekPosition >= 0L && activity.duration > 0L)
                    activity. positionText.setText(MusicUtils.makeTimeString(activity, activity.seekPosition / 1000L));
                activity. seekPosition = -1L;
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    	
    	// Resetting the timestamp to 0 lets the first drag event update the label at once.
    	activity.lastSeekDelta = 0L;
    	activity.seekBarDragging = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        if(activity.playbackService == null) return;
        int i = seekbar.getProgress();
        activity. seekPosition = (i * activity.duration) / 1000L;
        try {
            activity.playbackService.seekTo(activity.seekPosition);
        } catch(RemoteException remoteexecption) {
        }
        activity.updateProgress();
        // seekPosition returns to -1 and dragging ends only after the seek and the progress
        // refresh.
        activity.seekPosition = -1L;
        activity. seekBarDragging = false;
    }
	
}
