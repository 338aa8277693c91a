// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): the natives of
// com.pv.nmc.tm_dms_cp_j, the media server control point. Each browse context has a position: the
// listed entries (level 0: the servers; below: a container's children, in the context's sort order)
// and the selected one (-1: none, the listed container itself). Metadata is answered for the selected
// entry; the global ioctls (context 0) are NMC's own.
package pvnative;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_metadataListenerInterface;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.pv.nmc.tm_dms_cp_j", isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowDmsCp {

	static final int OK = 0, INVALID_INDEX = 1, INVALID_PARAM = 2, DEVICE_GONE = 3, NOT_FOUND = 9, POWER_DOWN = 11,
			NOT_IMPLEMENTED = 13, NO_SUCH_OBJECT = 701, NO_SUCH_CONTAINER = 710;

	/** The listed entries: Servers at level 0, else Nodes. */
	static List<Object> entries(Nmc.Dms c) {
		if (c.list == null) {
			return new ArrayList<>(Nmc.servers());
		}
		List<Object> l = new ArrayList<>(c.list.children);
		if (c.sort != null) {
			Comparator<Object> by = Comparator.comparingLong(n -> ((Server.Node) n).file == null ? 0 : ((Server.Node) n).file.lastModified());
			l.sort(c.sort.endsWith("=descending") ? by.reversed() : by);
		}
		return l;
	}

	/** The selected entry, else the listed container (null at level 0). */
	static Object current(Nmc.Dms c) {
		List<Object> e = entries(c);
		return c.index >= 0 && c.index < e.size() ? e.get(c.index) : c.list;
	}

	/** The answer for the position's entry (see current); INVALID_PARAM without the context, NOT_FOUND without an entry. */
	private static int at(int id, ToIntFunction<Object> answer) {
		Nmc.Dms c = Nmc.DMS.get(id);
		Object o = c == null ? null : current(c);
		return o == null ? (c == null ? INVALID_PARAM : NOT_FOUND) : answer.applyAsInt(o);
	}

	/** The server of the position. */
	static Server server(Nmc.Dms c) {
		Object o = current(c);
		return o instanceof Server ? (Server) o : o == null ? null : ((Server.Node) o).server;
	}

	static Map<String, List<String>> metadata(Object o) {
		return o instanceof Server ? ((Server) o).device() : ((Server.Node) o).server.metadata((Server.Node) o);
	}

	/** A metadata value; "X.Count" counts the values of X (or of X@URI, as Resource.Count does). */
	static int extract(Map<String, List<String>> m, String key, int index, tm_string_class_j out) {
		if (key.endsWith(".Count")) {
			String base = key.substring(0, key.length() - ".Count".length());
			List<String> v = m.containsKey(base) ? m.get(base) : m.get(base + "@URI");
			out.Value = String.valueOf(v == null ? 0 : v.size());
			return OK;
		}
		List<String> v = m.get(key);
		if (v == null || index < 0 || index >= v.size()) {
			return NOT_FOUND;
		}
		out.Value = v.get(index);
		return OK;
	}

	static int load(Map<String, List<String>> m, tm_nmc_metadataListenerInterface listener) {
		for (Map.Entry<String, List<String>> e : m.entrySet()) {
			for (int i = 0; i < e.getValue().size(); i++) {
				listener.metadataCallback(1, e.getKey(), e.getValue().get(i), i);
			}
		}
		return OK;
	}

	@Implementation
	public static int tm_dmscp_create_context_jni(tm_int32_class_j out) {
		if (!Nmc.running) {
			return POWER_DOWN;
		}
		int id = Nmc.newId();
		Nmc.DMS.put(id, new Nmc.Dms(id));
		out.Value = id;
		return OK;
	}

	@Implementation
	public static int tm_dmscp_delete_context_jni(int id) {
		return Nmc.DMS.remove(id) == null ? INVALID_PARAM : OK;
	}

	private static int events(int id, boolean on) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		c.events = on;
		return OK;
	}

	@Implementation
	public static int tm_dmscp_register_callback_jni(int id) {
		return events(id, true);
	}

	@Implementation
	public static int tm_dmscp_unregister_callback_jni(int id) {
		return events(id, false);
	}

	/** Progress reports (timeouts) never arise in the model: a closing context unregisters, which only checks it. */
	@Implementation
	public static int tm_dmscp_unregister_progress_callback(int id) {
		return Nmc.DMS.containsKey(id) ? OK : INVALID_PARAM;
	}

	@Implementation
	public static void tm_dmscp_fire_known_devices_jni(int id) {
		for (Server s : Nmc.servers()) {
			Nmc.post(() -> tm_dms_cp_j.tm_dmscp_callback_function_j(id, 4, s.udn));
		}
	}

	@Implementation
	public static int tm_dmscp_get_count_jni(int id, tm_int32_class_j out) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		out.Value = entries(c).size();
		return OK;
	}

	@Implementation
	public static int tm_dmscp_go_index_jni(int id, int index) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		if (index < 0 || index >= entries(c).size()) {
			return INVALID_INDEX;
		}
		c.index = index;
		return OK;
	}

	@Implementation
	public static int tm_dmscp_go_directory_jni(int id) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		Object o = c.index < 0 ? null : current(c);
		if (o instanceof Server) {
			c.list = ((Server) o).root;
		} else if (o != null && ((Server.Node) o).file == null) {
			c.list = (Server.Node) o;
		} else {
			return NO_SUCH_CONTAINER;
		}
		c.index = -1;
		return OK;
	}

	@Implementation
	public static int tm_dmscp_go_parent_jni(int id) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		if (c.list == null) {
			return NO_SUCH_CONTAINER;
		}
		Server.Node left = c.list;
		c.list = left.parent;
		c.index = entries(c).indexOf(left.parent == null ? left.server : left);
		return OK;
	}

	/** "<UDN>" selects a server, "<UDN>,<id>" an object in its container, ".,<path>" lists a well-known container. */
	@Implementation
	public static int tm_dmscp_go_bookmark_jni(int id, String bookmark) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null || bookmark == null) {
			return INVALID_PARAM;
		}
		Server.Node n;
		if (bookmark.startsWith(".,")) {
			Server s = server(c);
			String known = Server.KNOWN.get(bookmark.substring(2));
			n = s == null || known == null ? null : s.node(known);
			if (n == null) {
				return NOT_FOUND;
			}
			c.list = n;
			c.index = -1;
			return OK;
		}
		int comma = bookmark.indexOf(',');
		Server s = Nmc.server(comma < 0 ? bookmark : bookmark.substring(0, comma));
		if (s == null) {
			return DEVICE_GONE;
		}
		if (comma < 0) {
			s.scan();
			c.list = null;
			c.index = entries(c).indexOf(s);
			return OK;
		}
		n = s.node(bookmark.substring(comma + 1));
		if (n == null) {
			return NO_SUCH_OBJECT;
		}
		c.list = n.parent;
		c.index = entries(c).indexOf(n.parent == null ? s : n);
		return OK;
	}

	@Implementation
	public static int tm_dmscp_get_bookmark_jni(int id, int index, tm_string_class_j out) {
		return at(id, o -> {
			out.Value = o instanceof Server ? ((Server) o).udn : ((Server.Node) o).bookmark();
			return OK;
		});
	}

	@Implementation
	public static int tm_dmscp_is_directory_jni(int id, tm_boolean_class_j out) {
		return at(id, o -> {
			out.Value = o instanceof Server || ((Server.Node) o).file == null;
			return OK;
		});
	}

	@Implementation
	public static int tm_dmscp_get_level_jni(int id, tm_int32_class_j out) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		int level = 0;
		for (Server.Node n = c.list; n != null; n = n.parent) {
			level++;
		}
		out.Value = level;
		return OK;
	}

	/** "date=descending", "date=ascending": the order of the listed entries. */
	@Implementation
	public static int tm_dmscp_set_sort_option_jni(int id, String option) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null || option == null || !option.matches("date(=(asc|desc)ending)?")) {
			return INVALID_PARAM;
		}
		c.sort = option;
		return OK;
	}

	@Implementation
	public static int tm_dmscp_extract_metadata_jni(int id, String key, int index, int format, tm_string_class_j out) {
		return at(id, o -> key == null ? NOT_FOUND : extract(metadata(o), key, index, out));
	}

	/** The metadata of the selected entry as XML: a server element, or DIDL-Lite of a container or item. */
	@Implementation
	public static int tm_dmscp_get_metadata_jni(int id, int index, tm_string_class_j out) {
		return at(id, o -> {
			out.Value = o instanceof Server ? Server.xml("server", metadata(o), false)
					: Server.xml(((Server.Node) o).file == null ? "container" : "item", metadata(o), true);
			return OK;
		});
	}

	/** The selected entry's metadata. */
	@Implementation
	public static int tm_dmscp_load_metadata_jni(int id, tm_nmc_metadataListenerInterface listener, int flags) {
		return at(id, o -> listener == null ? INVALID_PARAM : load(metadata(o), listener));
	}

	@Implementation
	public static int tm_dmscp_ioctl_jni(int id, String command, int value, tm_string_class_j out) {
		if (command == null) {
			return INVALID_PARAM;
		}
		String[] cmd = command.split(" ", 2);
		String arg = cmd.length > 1 ? cmd[1] : "";
		if (id == 0) {
			return global(cmd[0], arg, out);
		}
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return INVALID_PARAM;
		}
		Object o = current(c);
		switch (cmd[0]) {
			case "SetContainerIDEvtMode":
				return OK;
			case "GetItemPath":
				if (!(o instanceof Server.Node) || ((Server.Node) o).file == null) {
					return NOT_FOUND;
				}
				out.Value = ((Server.Node) o).file.getAbsolutePath();
				return OK;
			default:
				return NOT_IMPLEMENTED;
		}
	}

	/** NMC's own ioctls. */
	private static int global(String cmd, String arg, tm_string_class_j out) {
		switch (cmd) {
			case "GetNMCRunState":
				out.Value = Nmc.running ? "Running" : "Stopped";
				return OK;
			case "GetNMCVersion":
				out.Value = arg.equals("long") ? "NMC " + Nmc.VERSION + " (libtwonky-jni stand-in)" : Nmc.VERSION;
				return OK;
			default:
				break;
		}
		if (!Nmc.running) {
			return POWER_DOWN;
		}
		switch (cmd) {
			case "GetIniProperty":
				out.Value = Nmc.OPTIONS.get(arg);
				return out.Value == null ? NOT_FOUND : OK;
			case "SetNMCUserAgent":
				Nmc.OPTIONS.put("useragent", arg);
				return OK;
			case "CheckNetworkInterfaces":
				return OK;
			default:
				return NOT_IMPLEMENTED;
		}
	}
}
