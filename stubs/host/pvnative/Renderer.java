// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): a media renderer
// of the model and the queue the control point plays on it. The app's own local renderer is an
// enabled LDMR2: every command goes to its Java methods (so browse2.AndroidRenderer acts) and its
// state is read back from them. A renderer that a test registers keeps its transport state, volume,
// mute and position here, following the commands as a DLNA renderer would.
package pvnative;

import com.pv.nmc.LDMR2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Renderer {

	/** An entry of the queue: an object of a server, or metadata handed in. */
	static final class Item {
		final String bookmark, url, didl, mime;
		final Map<String, List<String>> metadata;

		Item(String bookmark, Map<String, List<String>> metadata, String didl) {
			this.bookmark = bookmark;
			this.metadata = metadata;
			this.didl = didl;
			this.url = first(metadata, "Resource@URI");
			this.mime = mime(first(metadata, "Resource@ProtocolInfo"));
		}
	}

	static final int STOPPED = 0, PLAYING = 1, PAUSED = 3, NO_MEDIA = 6;

	final String udn;
	final LDMR2 ldmr;
	private final String name, protocols;
	private int state = NO_MEDIA, volume = 50;
	private boolean muted;
	private long position;
	private Item current;
	int playModes;
	final List<Item> queue = new ArrayList<>();
	int playIndex = -1;

	/** A renderer a test registers, or (ldmr given) the app's own. */
	Renderer(String udn, String name, String protocols, LDMR2 ldmr) {
		this.udn = udn;
		this.name = name;
		this.protocols = protocols;
		this.ldmr = ldmr;
	}

	static String first(Map<String, List<String>> m, String key) {
		List<String> v = m.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/** The MIME type of a protocol info entry ("http-get:*:audio/mpeg:*"), or null. */
	static String mime(String protocolInfo) {
		String[] f = protocolInfo == null ? new String[0] : protocolInfo.trim().split(":");
		return f.length > 2 ? f[2] : null;
	}

	/** The device metadata: from the LDMR2's device info, or from the registration. */
	Map<String, List<String>> device() {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (ldmr != null) {
			Matcher e = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(ldmr.getDeviceInfo());
			while (e.find()) {
				m.computeIfAbsent(e.group(1), k -> new ArrayList<>()).add(e.group(2));
			}
		} else {
			m.put("friendlyName", List.of(name));
			m.put("UDN", List.of(udn));
			m.put("isLocalDevice", List.of("false"));
		}
		m.put("Title", m.get("friendlyName"));
		m.put("ObjectType", List.of("Renderer"));
		m.put("ObjectClass", List.of("renderer"));
		return m;
	}

	String protocolInfo() {
		return ldmr != null ? ldmr.getProtocolInfo() : protocols;
	}

	/** Whether the renderer's protocol info takes this MIME type. */
	boolean canPlay(String mime) {
		for (String p : protocolInfo().split(",")) {
			String m = mime(p);
			if (m != null && (m.equals("*") || m.equalsIgnoreCase(mime))) {
				return true;
			}
		}
		return false;
	}

	/** Hands the item to the renderer (SetAVTransportURI); NO_SUPPORTED_OBJECTS (25) when its protocol info takes none. */
	int setItem(Item item) {
		int rc = ldmr != null ? ldmr.setPlayinfo(item.url, item.didl) : item.mime == null || !canPlay(item.mime) ? 25 : 0;
		if (rc == 0) {
			current = item;
			position = 0;
		}
		return rc != 0 || ldmr != null ? rc : change(STOPPED);
	}

	Item current() {
		return current;
	}

	int play() {
		return ldmr != null ? ldmr.play() : current == null ? 701 : change(PLAYING);
	}

	int pause(boolean pause) {
		if (ldmr != null) {
			return ldmr.setPause(pause);
		}
		return current == null || state == STOPPED ? 701 : change(pause ? PAUSED : PLAYING);
	}

	int stop() {
		if (ldmr != null) {
			return ldmr.stop();
		}
		position = 0;
		return current == null ? 701 : change(STOPPED);
	}

	int seek(long ms) {
		if (ldmr != null) {
			return ldmr.seekTime(ms);
		}
		if (current == null) {
			return 701;
		}
		position = ms;
		return 0;
	}

	int setVolume(int percent) {
		if (ldmr != null) {
			return ldmr.setVolumePercent(percent);
		}
		if (percent < 0 || percent > 100) {
			return 402; // INVALID_ARGS_RESPONSE
		}
		volume = percent;
		Nmc.rendererEvent(this, transportState(), "DmrChangedVolume");
		return 0;
	}

	int setMute(boolean mute) {
		if (ldmr != null) {
			return ldmr.setMute(mute);
		}
		muted = mute;
		Nmc.rendererEvent(this, transportState(), "DmrChangedMute");
		return 0;
	}

	public int transportState() {
		return ldmr != null ? ldmr.getPlayState() : state;
	}

	public int volumePercent() {
		return ldmr != null ? ldmr.getVolumePercent() : volume;
	}

	boolean muted() {
		return ldmr != null ? ldmr.getMute() : muted;
	}

	public long positionMillis() {
		return ldmr != null ? ldmr.getPositionMs() : position;
	}

	/** The LDMR2's duration, else that of the item given last (its Resource@Duration, H:MM:SS.mmm). */
	long duration() {
		if (ldmr != null) {
			return ldmr.getDurationMs();
		}
		String d = current == null ? null : first(current.metadata, "Resource@Duration");
		if (d == null) {
			return 0;
		}
		String[] t = d.split(":");
		return Math.round((Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Double.parseDouble(t[2])) * 1000);
	}

	private int change(int newState) {
		state = newState;
		Nmc.rendererEvent(this, newState, "DmrChangedState");
		return 0;
	}

	/** The URL of the item the renderer was given last, or null. */
	public String playing() {
		return current == null ? null : current.url;
	}

	public List<String> queue() {
		List<String> bookmarks = new ArrayList<>();
		synchronized (queue) {
			for (Item i : queue) {
				bookmarks.add(i.bookmark);
			}
		}
		return bookmarks;
	}
}
