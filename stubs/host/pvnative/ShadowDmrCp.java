// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): the natives of
// com.pv.nmc.tm_dmr_cp_j, the renderer control point. A context selects a renderer (by its UDN) and an
// entry of the renderer's queue. Items are added after that entry; play hands the entry's item to the
// renderer and starts it; pause, seek, stop, volume and mute go to the renderer. Queue and state
// changes reach the contexts on the renderer through the Java callbacks. The async forms run the
// command on the event thread and report its result code to the listener.
package pvnative;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.pv.nmc.tm_dmr_cp_j", isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowDmrCp {

	private static final int INVALID_INDEX = 1, INVALID_PARAM = 2, DEVICE_GONE = 3, NOT_FOUND = 9, POWER_DOWN = 11,
			NOT_IMPLEMENTED = 13, ILLEGAL_MIME_TYPE = 714;
	private static final int SKIP_NEXT = 1048576, SKIP_PREVIOUS = 2097152, REPEAT_ALL = 0x200;

	/** The context's renderer, when it is still on the network. */
	static Renderer renderer(Nmc.Dmr c) {
		return c == null || c.renderer == null || !Nmc.RENDERERS.contains(c.renderer) ? null : c.renderer;
	}

	private static int fail(Nmc.Dmr c) {
		return c == null ? INVALID_PARAM : DEVICE_GONE;
	}

	private static void select(Nmc.Dmr c, Renderer r) {
		c.renderer = r;
		c.queueIndex = r.playIndex >= 0 ? r.playIndex : r.queue.isEmpty() ? -1 : 0;
	}

	private static int async(int id, tm_nmc_async_resultListenerInterface listener, tm_int32_class_j request, IntSupplier command) {
		if (!Nmc.DMR.containsKey(id) || listener == null) {
			return INVALID_PARAM;
		}
		int req = Nmc.newId();
		request.Value = req;
		Nmc.post(() -> listener.resultCallback(id, req, null, command.getAsInt()));
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_create_context_jni(tm_int32_class_j out) {
		if (!Nmc.running) {
			return POWER_DOWN;
		}
		int id = Nmc.newId();
		Nmc.DMR.put(id, new Nmc.Dmr(id));
		out.Value = id;
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_delete_context_jni(int id) {
		return Nmc.DMR.remove(id) == null ? INVALID_PARAM : 0;
	}

	/** Turns the context's renderer events, or its queue events, on or off. */
	private static int events(int id, boolean queue, boolean on) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		if (queue) {
			c.queueEvents = on;
		} else {
			c.events = on;
		}
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_register_callback_jni(int id) {
		return events(id, false, true);
	}

	@Implementation
	public static int tm_dmrcp_unregister_callback_jni(int id) {
		return events(id, false, false);
	}

	@Implementation
	public static int tm_queue_register_callback_jni(int id) {
		return events(id, true, true);
	}

	@Implementation
	public static int tm_queue_unregister_callback_jni(int id) {
		return events(id, true, false);
	}

	/** Progress reports (timeouts) never arise in the model: a closing context unregisters, which only checks it. */
	@Implementation
	public static int tm_dmrcp_unregister_progress_callback(int id) {
		return Nmc.DMR.containsKey(id) ? 0 : INVALID_PARAM;
	}

	@Implementation
	public static void tm_dmrcp_fire_known_devices_jni(int id) {
		for (Renderer r : Nmc.RENDERERS) {
			Nmc.post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(id, 16386, r.udn));
		}
	}

	@Implementation
	public static int tm_dmrcp_go_bookmark_jni(int id, String bookmark) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = bookmark == null ? null : Nmc.renderer(bookmark);
		if (c == null || r == null) {
			return c == null ? INVALID_PARAM : DEVICE_GONE;
		}
		select(c, r);
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_get_bookmark_jni(int id, tm_string_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		out.Value = c.renderer.udn;
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_extract_metadata_jni(int id, String key, int index, int format, tm_string_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		return renderer(c) == null ? fail(c) : ShadowDmsCp.extract(c.renderer.device(), key, index, out);
	}

	@Implementation
	public static int tm_dmrcp_get_protocol_info_jni(int id, tm_string_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		out.Value = c.renderer.protocolInfo();
		return 0;
	}

	/** Transport state, then position and duration as H:MM:SS.mmm. */
	@Implementation
	public static int tm_dmrcp_get_state_jni(int id, tm_int32_class_j state, int bytePosition, tm_string_class_j position,
			int duration, tm_string_class_j durationTime) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		state.Value = r.transportState();
		position.Value = Server.time(r.positionMillis());
		durationTime.Value = Server.time(r.duration());
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_get_volume_percent_jni(int id, tm_int32_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		out.Value = c.renderer.volumePercent();
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_get_mute_jni(int id, tm_boolean_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		out.Value = c.renderer.muted();
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_get_playmode_jni(int id, tm_int32_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		out.Value = c.renderer.playModes;
		return 0;
	}

	@Implementation
	public static int tm_dmrcp_set_playmode_jni(int id, int modes) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (renderer(c) == null) {
			return fail(c);
		}
		c.renderer.playModes = modes;
		return 0;
	}

	/** Plays the context's queue entry: the renderer gets its item unless it has it already. */
	@Implementation
	public static int tm_dmrcp_play_jni(int id, int flags) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		return play(c, r, c.queueIndex < 0 ? 0 : c.queueIndex);
	}

	private static int play(Nmc.Dmr c, Renderer r, int index) {
		Renderer.Item item;
		synchronized (r.queue) {
			if (index < 0 || index >= r.queue.size()) {
				return INVALID_INDEX;
			}
			item = r.queue.get(index);
		}
		if (r.current() != item || r.playIndex != index) {
			int rc = r.setItem(item);
			if (rc != 0) {
				return rc;
			}
			r.playIndex = index;
			c.queueIndex = index;
			Nmc.queueEvent(r, 1, index, r.queue.size() - index - 1);
		}
		return r.play();
	}

	/** The Java callers pass false to pause and true to resume. */
	@Implementation
	public static int tm_dmrcp_pause_jni(int id, boolean resume) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		return renderer(c) == null ? fail(c) : c.renderer.pause(!resume);
	}

	@Implementation
	public static int tm_dmrcp_pause_async_jni(int id, boolean resume, tm_nmc_async_resultListenerInterface l, int timeout,
			tm_int32_class_j request) {
		return async(id, l, request, () -> tm_dmrcp_pause_jni(id, resume));
	}

	@Implementation
	public static int tm_dmrcp_stop_jni(int id) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		int rc = r.stop();
		if (rc == 0) {
			Nmc.queueEvent(r, 0, r.playIndex, 0);
		}
		return rc;
	}

	@Implementation
	public static int tm_dmrcp_seek_time_jni(int id, long ms) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		return renderer(c) == null ? fail(c) : c.renderer.seek(ms);
	}

	@Implementation
	public static int tm_dmrcp_seek_time_async_jni(int id, long ms, tm_nmc_async_resultListenerInterface l, int timeout,
			tm_int32_class_j request) {
		return async(id, l, request, () -> tm_dmrcp_seek_time_jni(id, ms));
	}

	@Implementation
	public static int tm_dmrcp_set_volume_percent_jni(int id, int percent) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		return renderer(c) == null ? fail(c) : c.renderer.setVolume(percent);
	}

	@Implementation
	public static int tm_dmrcp_set_mute_jni(int id, boolean mute) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		return renderer(c) == null ? fail(c) : c.renderer.setMute(mute);
	}

	/** "DMRCanPlay <protocol info or URL>": whether the renderer takes its MIME type. */
	@Implementation
	public static int tm_dmrcp_ioctl_jni(int id, String command, int value, tm_string_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		if (command == null || c == null) {
			return INVALID_PARAM;
		}
		if (command.equals("NMCRescan")) {
			tm_dmrcp_fire_known_devices_jni(id);
			return 0;
		}
		if (!command.startsWith("DMRCanPlay ")) {
			return NOT_IMPLEMENTED;
		}
		if (renderer(c) == null) {
			return DEVICE_GONE;
		}
		String what = command.substring("DMRCanPlay ".length());
		String mime = what.startsWith("http-get:") ? Renderer.mime(what) : Server.mime(what.replaceAll("[?#].*", ""));
		return mime != null && c.renderer.canPlay(mime) ? 0 : ILLEGAL_MIME_TYPE;
	}

	// ---- the queue

	/** Adds the object (a container: its items) after the context's queue entry. */
	@Implementation
	public static int tm_queue_add_bookmark_jni(int id, String bookmark) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		int comma = bookmark == null ? -1 : bookmark.indexOf(',');
		Server s = comma < 0 ? null : Nmc.server(bookmark.substring(0, comma));
		Server.Node n = s == null ? null : s.node(bookmark.substring(comma + 1));
		if (n == null) {
			return s == null ? DEVICE_GONE : ShadowDmsCp.NO_SUCH_OBJECT;
		}
		int added = 0;
		for (Server.Node item : n.file != null ? List.of(n) : n.children) {
			if (item.file != null) {
				Map<String, List<String>> m = s.metadata(item);
				synchronized (r.queue) {
					int at = c.queueIndex < 0 ? r.queue.size() : c.queueIndex + 1;
					r.queue.add(at, new Renderer.Item(item.bookmark(), m, Server.xml("item", m, true)));
					if (r.playIndex >= at) {
						r.playIndex++;
					}
					c.queueIndex = at;
				}
				Nmc.queueEvent(r, 1004, c.queueIndex, 0);
				added++;
			}
		}
		return added > 0 ? 0 : NOT_FOUND;
	}

	@Implementation
	public static int tm_queue_clear_jni(int id) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		synchronized (r.queue) {
			r.queue.clear();
			r.playIndex = -1;
		}
		for (Nmc.Dmr other : Nmc.DMR.values()) {
			if (other.renderer == r) {
				other.queueIndex = -1;
			}
		}
		Nmc.queueEvent(r, 1001, 0, 0);
		return 0;
	}

	@Implementation
	public static int tm_queue_get_count_jni(int id, tm_int32_class_j out) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		out.Value = r.queue.size();
		return 0;
	}

	@Implementation
	public static int tm_queue_go_index_jni(int id, int index) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		if (index < 0 || index >= r.queue.size()) {
			return INVALID_INDEX;
		}
		c.queueIndex = index;
		return 0;
	}

	/** The playing entry, and how many follow it. */
	@Implementation
	public static int tm_queue_get_playindex_jni(int id, tm_int32_class_j index, tm_int32_class_j remaining) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		index.Value = r.playIndex;
		remaining.Value = r.playIndex < 0 ? r.queue.size() : r.queue.size() - r.playIndex - 1;
		return 0;
	}

	/** Plays the next (SKIP_NEXT) or previous entry; REPEAT_ALL wraps around. The new index goes to both holders. */
	@Implementation
	public static int tm_queue_skip_jni(int id, int direction, tm_int32_class_j newIndex, tm_int32_class_j playIndex) {
		Nmc.Dmr c = Nmc.DMR.get(id);
		Renderer r = renderer(c);
		if (r == null) {
			return fail(c);
		}
		int size = r.queue.size();
		int next = r.playIndex + (direction == SKIP_PREVIOUS ? -1 : direction == SKIP_NEXT ? 1 : 0);
		if ((r.playModes & REPEAT_ALL) != 0 && size > 0) {
			next = (next + size) % size;
		}
		int rc = play(c, r, next);
		if (rc == 0) {
			newIndex.Value = next;
			playIndex.Value = next;
		}
		return rc;
	}

	@Implementation
	public static int tm_queue_skip_async_jni(int id, int direction, tm_nmc_async_resultListenerInterface l, int timeout,
			tm_int32_class_j request) {
		return async(id, l, request, () -> tm_queue_skip_jni(id, direction, new tm_int32_class_j(-1), new tm_int32_class_j(0)));
	}

	@Implementation
	public static int tm_queue_extract_metadata_jni(int id, String key, int index, tm_string_class_j out) {
		Renderer.Item item = entry(Nmc.DMR.get(id));
		return item == null ? NOT_FOUND : ShadowDmsCp.extract(item.metadata, key, index, out);
	}

	/** The context's queue entry. */
	private static Renderer.Item entry(Nmc.Dmr c) {
		Renderer r = renderer(c);
		if (r == null) {
			return null;
		}
		synchronized (r.queue) {
			return c.queueIndex >= 0 && c.queueIndex < r.queue.size() ? r.queue.get(c.queueIndex) : null;
		}
	}
}
