/*
 * Tracks the media servers the library discovers and keeps an ordered list of display maps for the
 * UI. run opens a server context, registers this object for status events and fires the known
 * servers. onServerDetected and onServerLost update detectedServers and servers under lock, then
 * pass a copy of the list to the callback. context and callback are set only by the two-argument
 * constructor, and insertServer and notifyServersChanged use them. release detaches and closes the
 * context.
 */
package com.lenovo.homecloud.browse2;

import android.content.Context;
import android.util.Log;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class ServerSelector implements ServerStatusListener, Runnable {

	private Context context;
	private Timer timer = null;
	/**
	 * When true, servers whose IS_LOCAL_DEVICE metadata is "false" are skipped.
	 */
	private boolean localOnly = false;
	/**
	 * Guards servers, detectedServers and serverContext between the library callbacks and run.
	 */
	private Object lock = new Object();// 创建一个锁对象
	private ListUpdateListener callback = null;
	private ServerContext serverContext;
	/**
	 * Each entry is a map with keys Icon0, Bookmark, is_twonkey_server, Icon and Name; the current
	 * device's server is put at index 0.
	 */
	private LinkedList servers = new LinkedList();
	/**
	 * Maps a bookmark string to a state; detection writes 1, and re-detecting an entry whose state
	 * is 0 switches its icon to online.
	 */
	private Map detectedServers = new HashMap();// 创建key管理

	public ServerSelector() {
		this(false);
	}

	public ServerSelector(boolean localonly) {
		this.localOnly = localonly;
	}

	public ServerSelector(Context context, ListUpdateListener callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Removes every entry whose bookmark matches, using the iterator so the list can change during
	 * the walk.
	 */
	private void removeServer(Bookmark bookmark) {
		Iterator itr = servers.iterator();

		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			if (map.get("Bookmark").equals(bookmark))
				itr.remove();
		}
	}

	/**
	 * Moves the shared serverContext to the bookmark, applies the local-only and missing-name
	 * filters, and builds the display map. The current device's server is placed first under the
	 * media-share title; other servers go to position p, which appendServer sets to the list size
	 * so they land at the end.
	 */
	private void insertServer(Bookmark bookmark, int p) {
		HashMap map = new HashMap();

		boolean ok = serverContext.goBookmark(bookmark);
		if (!ok) {
			// Dropping the key makes the next onServerDetected see null from put and try the
			// insert again.
			detectedServers.remove(bookmark.toString());
			logDebug("goBookamrk() failed for " + bookmark);
			return;
		}

		if (localOnly) {
			// check whether the selected server is local

			String isLocalDevice = serverContext.extractMetadata(
					DeviceMetadata.IS_LOCAL_DEVICE,
					0);

			if (isLocalDevice.equals("false"))
				return;
		}

		String disp_name = serverContext.extractMetadata(
				DeviceMetadata.DEVICE_NAME, 0);
		// True only when both the manufacturer and the model name match, each compared
		// case-insensitively.
		boolean is_twonkey_server = ("PacketVideo"
				.equalsIgnoreCase(serverContext.extractMetadata(
						DeviceMetadata.MANUFACTURER,
						0)) && "TwonkyServer"
				.equalsIgnoreCase(serverContext.extractMetadata(
						DeviceMetadata.MODEL_NAME, 0)));

		if (disp_name == null)
			return;
		else {
			// check whether the server is online.
			boolean isOnline = serverContext.isServerOnline();
			logDebug("server " + disp_name + " online:" + isOnline);

			if (!isOnline) {
				map.put("Icon0", IconType.OFFLINE);
			} else {
				map.put("Icon0", IconType.ONLINE);
			}

			map.put("Bookmark", bookmark);
			map.put("is_twonkey_server", is_twonkey_server);
			map.put("Icon",
					MediaObjectUtils.getIcon(serverContext, 256));

			// The bookmark string is compared with the current device id from SessionState.
			if (bookmark.toString().equals(
					SessionState.getCurrentDeviceId())) {
				map.put("Name", context.getResources()
						.getString(R.string.media_share_title));
				servers.add(0, map);
			} else {
				map.put("Name", disp_name);
				servers.add(p, map);
			}
			logDebug("adding " + disp_name);
		}
	}

	private void logDebug(String text) {
		if (text != null)
			Log.d("ServerSelect", text);
	}

	/**
	 * The clone is taken under the lock and the callback runs outside it. LinkedList.clone is
	 * shallow, so the maps inside are still the live ones.
	 */
	private void notifyServersChanged() {
		List copy;
		synchronized (lock) {
			copy = (List) servers.clone();
		}
		callback.onListUpdated(copy);
	}

	private void appendServer(Bookmark bookmark) {
		insertServer(bookmark, servers.size());
	}

	/**
	 * Code 2 gives WAKING_UP, 1 gives ONLINE, and any other value gives OFFLINE; only the first
	 * matching entry is changed.
	 */
	private void setServerIcon(Bookmark bookmark, int icon) {
		Iterator itr = servers.iterator();

		Map map;
		while (itr.hasNext()) {
			map = (Map) itr.next();
			if (!map.get("Bookmark").equals(bookmark))
				continue;

			logDebug("setting icon for: " + map.get("Name"));
			if (icon == 2)// 标识休眠信号
				map.put("Icon0", IconType.WAKING_UP);
			else if (icon == 1)
				map.put("Icon0", IconType.ONLINE);
			else
				map.put("Icon0", IconType.OFFLINE);
			break;
		}
	}

	/**
	 * Listeners are removed before the context closes; both fields are checked and nulled, so a
	 * second call does nothing.
	 */
	public void release() {
		if (serverContext != null) {
			serverContext.removeAllServerStatusListeners();
			serverContext.close();
			serverContext = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onServerDetected(ServerContext sc, Bookmark bookmark) {
		if (bookmark == null) {
			return;
		}
		sc.goBookmark(bookmark);
		String name = sc.extractMetadata(DeviceMetadata.DEVICE_NAME,
				0);
		// Filter twonkymobile from servers
		if (!"TwonkyServer Mobile".equalsIgnoreCase(name)) {
			synchronized (lock) {
				Integer state = (Integer) detectedServers.put(
						bookmark.toString(), 1);
				Log.d("ServerSelect", "onServerDetected name ="
						+ sc.extractMetadata(DeviceMetadata.DEVICE_NAME,
								0));
				if (state == null)
					appendServer(bookmark);
				else if (state.intValue() == 0)
					setServerIcon(bookmark, 1);
			}
			notifyServersChanged();
		}
	}

	@Override
	public void onServerLost(ServerContext sc, Bookmark bookmark) {

		if (bookmark == null) {
			return;
		}

		if (detectedServers.containsKey(bookmark.toString())) {
			synchronized (lock) {
				Log.d("ServerSelect", "onRendererLost name ="
						+ bookmark.toString());
				detectedServers.remove(bookmark.toString());
				removeServer(bookmark);
			}
			notifyServersChanged();
		}
	}

	@Override
	public void onServerOfflineLoaded(ServerContext sc, Bookmark bookmark) {
	}

	@Override
	public void onServerUpdated(ServerContext sc, Bookmark bookmark, Set keys) {
		Log.d("ServerSelect","onServerUpdated name =" + sc.extractMetadata(DeviceMetadata.DEVICE_NAME,
				0));
	}

	/**
	 * Creates the context under the lock and registers this listener before fireKnownServers, so
	 * the listener is in place before any server report; must run before detections can arrive.
	 */
	@Override
	public void run() {
		synchronized (lock) {
			serverContext = MediaControl.createServerContext();
			if (serverContext == null)
				Log.e("ServerSelect", "Error creating context: "
						+ MediaControlResult.getLastResult());
			else {
				serverContext.addServerStatusListener(this);
				serverContext.fireKnownServers();
			}
		}
	}
}
