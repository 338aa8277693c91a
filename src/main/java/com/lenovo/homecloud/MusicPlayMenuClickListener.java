/*
 * Handles the play screen's popup menu: item 0 starts sharing the current track, item 1 sends null
 * to sendMedia and pauses playback, and the popup is dismissed after any item. Sharing checks the
 * session, external storage and the file size before asking the server for the track's physical
 * path.
 */
package com.lenovo.homecloud;

import android.os.Environment;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class MusicPlayMenuClickListener implements AdapterView.OnItemClickListener {
	final MusicPlayActivity activity;
	MusicPlayMenuClickListener (MusicPlayActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(final AdapterView adapterview, View view, int i, long l) {
		switch (i) {
		case 0:
			// Sharing is offered only when the session token equals the current device id; a null
			// token shows the not-supported toast.
			if(SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
				// The storage state must be exactly "mounted"; otherwise a no-SD-card toast is
				// shown and no request is made.
				if (Environment.getExternalStorageState().equals("mounted")) {
					try {
						// The size check divides getSize() by 1048576. Exactly 52,428,800
						// gives 50.0, which is not above 50, so that file may still be shared.
						MediaDataM m = this.activity.playbackService.getCurrentTrack();
						// larger than 50 MB
						if (m.getSize() / 1048576d > 50) {
							this.activity.showCannotShareDialog();
						} else {
							// The size is sent as a decimal string, and the reply reaches the
							// activity's networkCallback.
							ServiceRequestFactory.getInstance().mediaPhysicalPathGet(m.getObjectId(), String.valueOf(m.getSize()), this.activity.networkCallback);
						}
					} catch (RemoteException re) {
						re.printStackTrace();
					}
				} else {
					Toast.makeText(
							this.activity.getApplicationContext(),
							R.string.task_no_sdcard,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						this.activity.getApplicationContext(),
						R.string.media_share_no_support,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Pauses playback after sendMedia(null). A RemoteException here is ignored and the
		// menu still closes.
		case 1:
			this.activity.sendMedia(null);
			try {
				if (this.activity.playbackService != null
						&& this.activity.playbackService.isPlaying()) {
					this.activity.playbackService.pause();
					this.activity.updateProgress();
					this.activity.updatePlayButton();
				}
			} catch (RemoteException re) {
				
			}
			break;
		default:
			break;
		}
		this.activity.menuPopup.dismiss();		
	}
}
