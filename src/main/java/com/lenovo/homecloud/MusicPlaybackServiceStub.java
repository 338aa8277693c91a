package com.lenovo.homecloud;

import android.os.Binder;
import android.os.IBinder;

/**
 * Binder of the music service. The service runs in the application's process, so the binder
 * handed to a connection is the stub itself.
 */
public abstract class MusicPlaybackServiceStub extends Binder implements IMusicPlaybackService {

	/**
	 * Returns null for a null binder or one that is not a music service stub.
	 */
	public static IMusicPlaybackService asInterface(IBinder binder) {
		if (binder instanceof IMusicPlaybackService) {
			return (IMusicPlaybackService) binder;
		}
		return null;
	}
}
