/*
 * Static helpers around the single bound music playback service kept in service. bindToService
 * starts and binds MusicPlaybackService, records the connection wrapper for each ContextWrapper
 * and returns a token; the wrapper fills in service once connected. unbindFromService undoes one
 * binding and clears service after the last one. The play helpers read the service's queue and
 * current track to decide whether to open a new queue, resume or play a queue item.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.content.MediaDataM;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MusicUtils {

	public static IMusicPlaybackService service = null;
	/**
	 * Maps each ContextWrapper created by bindToService to its connection wrapper; when the map
	 * becomes empty, service is cleared.
	 */
	private static HashMap connectionMap = new HashMap();
	/**
	 * One shared buffer, formatter and argument array are reused by every makeTimeString call.
	 */
	private static StringBuilder formatBuilder = new StringBuilder();
	private static Formatter formatter = new Formatter(formatBuilder,
			Locale.getDefault());
	private static final Object[] formatArgs = new Object[5];

	/**
	 * Returns 0 when no service is bound or the remote call fails.
	 */
	public static long getPosition() {
		long pos = 0L;
		if (service != null) {
			try {
				pos = service.getPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pos;

	}

	public static ServiceToken bindToService(
			Activity activity,
			ServiceConnection connection) {
		// A child activity is replaced by its parent as the context that binds.
		Activity realActivity = activity.getParent();
		if (realActivity == null) {
			realActivity = activity;
		}
		ContextWrapper contextWrapper = new ContextWrapper(realActivity);
		// The bind below passes flags 0, without BIND_AUTO_CREATE, so the service is started here
		// first.
		contextWrapper.startService(new Intent(contextWrapper,
				MusicPlaybackService.class));
		ServiceConnectionWrapper connectionWrapper = new ServiceConnectionWrapper(
				connection);
		if (contextWrapper.bindService(new Intent()
				.setClass(contextWrapper, MusicPlaybackService.class),
				connectionWrapper, 0)) {
			connectionMap.put(contextWrapper,
					connectionWrapper);
			return new ServiceToken(contextWrapper);
		} else {
			Log.e("Music", "Failed to bind to service");
		}
		return null;
	}

	public static String makeTimeString(Context context,
			long secs) {
		String durationFormat;
		if (secs < 3600L) {
			durationFormat = context.getString(R.string.durationformatshort);
		} else {
			durationFormat = context.getString(R.string.durationformatlong);
		}
		formatBuilder.setLength(0);
		Object[] args = formatArgs;
		// Worked example for 3725 seconds: hours 1, total minutes 62, minutes of the hour 2, total
		// seconds 3725 and seconds of the minute 5. The long format is chosen because 3725 is at
		// least 3600.
		Long hours = Long.valueOf(secs / 3600L);
		args[0] = hours;
		Long minutes = Long.valueOf(secs / 60L);
		args[1] = minutes;
		Long minutesOfHour = Long.valueOf((secs / 60L) % 60L);
		args[2] = minutesOfHour;
		Long seconds = Long.valueOf(secs);
		args[3] = seconds;
		Long secondsOfMinute = Long.valueOf(secs % 60L);
		args[4] = secondsOfMinute;
		return formatter.format(durationFormat, formatArgs).toString();
	}

	/**
	 * An empty or missing queue shows a toast and returns. A negative position, or one at or above
	 * the queue length, falls back to 0.
	 */
	public static void playPosition(Context context,
			int position) {
		try {
			MediaDataM[] queue = service != null ? service.getQueue() : null;
			if ((queue == null)
					|| (queue.length == 0)) {
				Log.d("MusicUtils", "attempt to play empty song list");
				Toast.makeText(context,
						context.getString(R.string.emptyplaylist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ((position < 0) || (position >= queue.length)) {
				position = 0;
			}
			// Example: with a queue of 3 items, position 5 plays item 0.
			service.playQueueItem(position);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void playAll(Context context,
			MediaDataM[] list,
			int position) {
		// Passing true for shuffle sets repeat mode 3 and opens the queue with start index -1.
		// enqueueAll passes false and keeps position as the start index.
		playAllInternal(context, list, position, true);
	}

	/**
	 * An empty list, an unbound service, or a position at or above the list length only shows a toast.
	 * The player screen is not opened.
	 */
	private static void playAllInternal(Context context,
			MediaDataM[] list,
			int position, boolean shuffle) {
		Intent intent;
		int startIndex = -1;
		if ((list.length == 0) || (service == null)
				|| (position >= list.length)) {
			Log.d("MusicUtils", "attempt to play empty song list");
			String message = context
					.getString(R.string.emptyplaylist,
							Integer.valueOf(list.length));
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				if (shuffle) {
					service.setRepeatMode(3);
				}
				MediaDataM currentTrack = service.getCurrentTrack();
				int queueIndex = service.getQueueIndex();
				// position == -1 is tested first, so list[-1] is never read. The list is queued
				// again unless it already matches the queue and the current track at this
				// position. In that case resume is called instead.
				if ((position == -1)
						|| (queueIndex != position)
						|| (!list[position]
								.equals(currentTrack))
						|| (!Arrays.equals(list,
								service.getQueue()))) {
					// Example: position -1 with shuffle false opens the list at index 0; with
					// shuffle true, the start index stays -1.
					if (position < 0) {
						position = 0;
					}
					if (!shuffle) {
						startIndex = position;
					}
					service.openQueue(list, startIndex);
				} else {
					service.resume();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				// the player screen is opened below in any case
			} finally {
				intent = new Intent(context, MusicPlayActivity.class);
				// Finishes any activities above an existing MusicPlayActivity in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e("MusicUtils",
					"Trying to unbind with null token");
			return;
		}
		ContextWrapper contextWrapper = token.context;
		ServiceConnectionWrapper connectionWrapper = (ServiceConnectionWrapper) connectionMap
				.remove(contextWrapper);
		if (connectionWrapper == null) {
			Log.e("MusicUtils", "Trying to unbind for unknown Context");
			return;
		}
		contextWrapper.unbindService(connectionWrapper);
		// service is cleared only after the last recorded binding is removed.
		if (connectionMap.isEmpty()) {
			service = null;
		}
	}
	
	public static boolean isHttpUrl(String uri){
		if((uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://"))){
			return true;
		}
		
		return false;
	}

	public static void enqueueAll(Context context,
			MediaDataM[] list, int position) {
		playAllInternal(context, list, position, false);
	}

}
