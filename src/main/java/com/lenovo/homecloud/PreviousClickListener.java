/*
 * Skips to the previous track through the bound playback service. A click while unbound does
 * nothing, and a RemoteException is ignored.
 */
package com.lenovo.homecloud;

import android.os.RemoteException;
import android.view.View;

class PreviousClickListener implements View.OnClickListener {
	
	final MusicPlayActivity activity;

	PreviousClickListener(MusicPlayActivity activity) {
		this.activity = activity;
	} 

	public void onClick(View view) {
		if(this.activity.playbackService != null)
			try {
				this.activity.playbackService.skipToPrevious();
			} catch(RemoteException remoteexception) {
			}
		}
	}
