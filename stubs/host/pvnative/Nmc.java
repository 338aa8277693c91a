// Stand-in for the native media-control library libtwonky-jni (loaded by MediaControlImpl), which
// cannot be had: a UPnP/DLNA control point that browses media servers and drives renderers, with an
// embedded media server and the host of the app's own renderer. Robolectric shadows of the com.pv.nmc
// classes with native methods (ShadowNmcCommon, ShadowDmsCp, ShadowDmrCp, ShadowLdmr2) answer the
// natives from the model kept here, and an empty ShadowMediaControlImpl makes its loadLibrary a no-op.
// They are listed in src/test/resources/robolectric.properties, so every Robolectric test has them.
// Callbacks into the Java listeners come, as from the native side, on one event thread in order.
// Natives that no job reaches are not modelled: they fail with UnsatisfiedLinkError, as without the
// library (callNativeMethodsByDefault).
//
// Setup for a test:
//   Nmc.useNas(box)         after new nas.NasBox(props).start(): the NAS's media server (HomeCloud, the
//                           box's dmsUdn) lists the box's media folder, its resource URLs on the box's
//                           /media/ path. Without it, a NAS stand-in in its own process is the one
//                           the settings name: homecloud.dms.disk (its disk), homecloud.soap.port
//                           (its web port, of the resource URLs), homecloud.dms.udn (default its
//                           default id's, uuid:a1b2c3d4e5f6-dms); without those there is no NAS server.
//   Nmc.addRenderer(udn, name, "http-get:*:audio/mpeg:*,...") puts a renderer on the network, which
//                           control points then detect; removeRenderer(udn) takes it away. The
//                           returned Renderer shows its transport state, volume, mute, position,
//                           queue and the URL it plays.
//   Nmc.addServer(udn, name, folder) puts another maker's media server on the network, its containers
//                           and items from the folder, its files served over HTTP on a port of its own.
//   Nmc.reset() (in @After) takes these away again. NMC itself, like the static state of MediaControl,
//   lasts across tests: start it with new RendererManager(context, false) (as
//   MainActivity does; the phone must be on Wi-Fi, as new com.lenovo.homecloud.Host() sets it) and
//   stop it with stopNmc().
// The model: NMC runs from nativeInit to nativeExit (NMCRunState Running, Stopped). The servers are
// the phone's local server, started by nativeInit in server mode (db.info with its port in the data
// folder, RPC at http://127.0.0.1:<port>/rpc/, its shares from the contentdir option, the settings
// from the data folder's ini file), and the NAS's media server. The renderers are each enabled LDMR2
// (the app's local renderer) and those a test registers. Bookmarks are "<UDN>" for a device and
// "<UDN>,<object id>" for an object; ".,music/all" and the like name containers of the current server.
package pvnative;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nas.NasBox;

public final class Nmc {

	static final String VERSION = "7.2.0";
	static final Object LOCK = new Object();

	/** A browse position: the listed container (null: the server list) and the selected entry. */
	static final class Dms {
		final int id;
		volatile boolean events;
		Server.Node list;
		int index = -1;
		String sort;

		Dms(int id) {
			this.id = id;
		}
	}

	/** A renderer control position: the selected renderer and queue entry. */
	static final class Dmr {
		final int id;
		volatile boolean events, queueEvents;
		Renderer renderer;
		int queueIndex = -1;

		Dmr(int id) {
			this.id = id;
		}
	}

	static volatile boolean running, stateCallbacks;
	static final Map<Integer, Dms> DMS = new ConcurrentHashMap<>();
	static final Map<Integer, Dmr> DMR = new ConcurrentHashMap<>();
	static final List<Renderer> RENDERERS = new CopyOnWriteArrayList<>();
	static final Map<String, String> OPTIONS = new ConcurrentHashMap<>();
	static volatile Server local;
	private static int nextId = 1;
	private static String dataDir;
	private static volatile Server nas;
	private static HttpServer rpc;
	private static final Map<Server, HttpServer> OTHERS = new ConcurrentHashMap<>();
	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "nmc-events");
		t.setDaemon(true);
		return t;
	});

	private Nmc() {
	}

	/** Points the NAS's media server at the NAS stand-in's media folder and HTTP media path. */
	public static void useNas(NasBox box) {
		nas = new Server(box.dmsUdn(), "HomeCloud", false, List.of(box.mediaDir()), "http://" + box.host() + ":" + box.httpPort() + "/media/");
	}

	/** Takes away what a test set up (registered renderers, useNas); NMC's own state stays. */
	public static void reset() {
		for (Server s : OTHERS.keySet()) {
			OTHERS.remove(s).stop(0);
			serverEvent(2, s.udn);
		}
		for (Renderer r : RENDERERS) {
			if (r.ldmr == null) {
				RENDERERS.remove(r);
			}
		}
		nas = null;
	}

	/** Puts a renderer on the network; protocolInfo lists what it plays, as in UPnP. */
	public static Renderer addRenderer(String udn, String name, String protocolInfo) {
		Renderer r = new Renderer(udn, name, protocolInfo, null);
		RENDERERS.add(r);
		deviceEvent(16386, udn);
		return r;
	}

	/** Puts a media server of another maker on the network, serving the media files of the folder: their base URL. */
	public static String addServer(String udn, String name, File folder) throws IOException {
		HttpServer http = loopback();
		Server s = new Server(udn, name, false, List.of(folder), "http://127.0.0.1:" + http.getAddress().getPort() + "/content");
		s.manufacturer = "Example";
		s.modelName = "Media Server";
		http.createContext("/content/", ex -> content(ex, s));
		http.start();
		OTHERS.put(s, http);
		serverEvent(4, udn);
		return s.baseUrl;
	}

	public static void removeRenderer(String udn) {
		Renderer r = renderer(udn);
		if (r != null && RENDERERS.remove(r)) {
			deviceEvent(16385, udn);
		}
	}

	public static Renderer renderer(String udn) {
		for (Renderer r : RENDERERS) {
			if (r.udn.equalsIgnoreCase(udn)) {
				return r;
			}
		}
		return null;
	}

	static int newId() {
		synchronized (LOCK) {
			return nextId++;
		}
	}

	/** The media servers on the network: the local one while it runs, and the NAS's. */
	static List<Server> servers() {
		List<Server> list = new ArrayList<>();
		if (running) {
			if (local != null) {
				list.add(local);
			}
			String disk = System.getProperty("homecloud.dms.disk");
			if (nas == null && disk != null) {
				nas = new Server(System.getProperty("homecloud.dms.udn", "uuid:a1b2c3d4e5f6-dms"), "HomeCloud", false, List.of(new File(disk)),
						"http://127.0.0.1:" + System.getProperty("homecloud.soap.port", "80") + "/media/");
			}
			Server n = nas;
			if (n != null) {
				list.add(n);
			}
			list.addAll(OTHERS.keySet());
		}
		return list;
	}

	static Server server(String udn) {
		for (Server s : servers()) {
			if (s.udn.equalsIgnoreCase(udn)) {
				return s;
			}
		}
		return null;
	}

	// ---- lifecycle (tm_nmc_common_j.nativeInit / nativeExit)

	/** Starts NMC with the command line "<exe path> -key value ..."; the local server unless noServer. */
	static int init(String args, boolean noServer) {
		synchronized (LOCK) {
			if (!running) {
				String[] t = args.trim().split(" +");
				dataDir = new File(t[0]).getParent();
				OPTIONS.clear();
				Map<String, String> given = new ConcurrentHashMap<>();
				for (int i = 1; i < t.length; i++) {
					if (t[i].startsWith("-")) {
						given.put(t[i].substring(1), i + 1 < t.length && !t[i + 1].startsWith("-") ? t[++i] : "");
					}
				}
				File ini = new File(dataDir, given.getOrDefault("ininame", "twonky-default.ini"));
				if (ini.isFile()) {
					Properties p = new Properties();
					try (InputStream in = new FileInputStream(ini)) {
						p.load(in);
					} catch (IOException e) {
						return 14; // FAILED
					}
					p.forEach((k, v) -> OPTIONS.put(k.toString(), v.toString().trim()));
				}
				OPTIONS.putAll(given);
				running = true;
				if (!noServer && !startLocalServer()) {
					running = false;
					return 14;
				}
			}
		}
		state("NMCRunState", "Running");
		return 0;
	}

	static int exit() {
		synchronized (LOCK) {
			if (running) {
				running = false;
				if (rpc != null) {
					rpc.stop(0);
					rpc = null;
					new File(dataDir, "db.info").delete();
				}
				local = null;
				RENDERERS.removeIf(r -> r.ldmr != null);
				DMS.clear();
				DMR.clear();
			}
		}
		state("NMCRunState", "Stopped");
		return 0;
	}

	// ---- the local media server and its RPC

	private static boolean startLocalServer() {
		try {
			rpc = loopback();
			rpc.createContext("/rpc/", Nmc::rpc);
			rpc.createContext("/content/", ex -> content(ex, local));
			rpc.start();
			String port = String.valueOf(rpc.getAddress().getPort());
			OPTIONS.put("httpport", port);
			local = localServer();
			Files.write(new File(dataDir, "db.info").toPath(), ("sp:" + port + "\n").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** An HTTP server on a free port of 127.0.0.1. */
	private static HttpServer loopback() throws IOException {
		return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	}

	/** The local server, sharing the folders of the contentdir option ("+M|/path,+P|/path2"). */
	private static Server localServer() {
		List<File> roots = new ArrayList<>();
		for (String s : OPTIONS.getOrDefault("contentdir", "").split(",")) {
			s = s.substring(s.indexOf('|') + 1).trim();
			if (!s.isEmpty()) {
				roots.add(new File(s));
			}
		}
		return new Server("uuid:" + UUID.nameUUIDFromBytes(dataDir.getBytes(StandardCharsets.UTF_8)),
				OPTIONS.getOrDefault("friendlyname", "TwonkyServer"), true, roots,
				"http://127.0.0.1:" + OPTIONS.get("httpport") + "/content");
	}

	private static void rpc(HttpExchange ex) throws IOException {
		String cmd = ex.getRequestURI().getRawPath().substring("/rpc/".length()).replaceAll("/$", "");
		String arg = ex.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		Server s = local;
		String answer = null;
		if (s == null) {
			answer = null;
		} else if (cmd.equals("get_option")) {
			answer = OPTIONS.getOrDefault(arg, "");
		} else if (cmd.equals("set_option") && arg.contains("=")) {
			OPTIONS.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			local = localServer();
			serverEvent(1, local.udn);
			answer = arg.substring(arg.indexOf('=') + 1);
		} else if (cmd.equals("get_all")) {
			StringBuilder all = new StringBuilder();
			OPTIONS.forEach((k, v) -> all.append(k).append('=').append(v).append('\n'));
			answer = all.toString();
		} else if (cmd.equals("info_status")) {
			answer = "dbupdate|idle\nmusictracks|" + s.node("0$1$8").children.size() + "\npictures|"
					+ s.node("0$2$20").children.size() + "\nvideos|" + s.node("0$3$27").children.size() + "\n";
		} else if (cmd.equals("rescan")) {
			s.scan();
			serverEvent(1, s.udn);
			answer = "";
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** GET /content/<path below a shared folder>: the resource URLs of the local server, or of another one. */
	private static void content(HttpExchange ex, Server s) throws IOException {
		String rel = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/content/".length()), StandardCharsets.UTF_8);
		File found = null;
		for (int i = 0; s != null && found == null && i < s.roots.size(); i++) {
			File f = new File(s.roots.get(i), rel);
			found = !rel.contains("..") && f.isFile() ? f : null;
		}
		if (found == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", Server.mime(found.getName()));
			ex.sendResponseHeaders(200, found.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(found.toPath(), out);
			}
		}
		ex.close();
	}

	// ---- callbacks into Java, in order on the event thread

	static void post(Runnable r) {
		EVENTS.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}

	static void state(String key, String value) {
		if (stateCallbacks) {
			post(() -> tm_nmc_common_j.stateListenerCallback(key, value));
		}
	}

	/** A server event (4 detected, 2 lost, 1 updated) to the browse contexts that listen. */
	static void serverEvent(int action, String bookmark) {
		for (Dms c : DMS.values()) {
			if (c.events) {
				post(() -> tm_dms_cp_j.tm_dmscp_callback_function_j(c.id, action, bookmark));
			}
		}
	}

	/** A renderer detected (16386) or lost (16385) to the renderer contexts that listen. */
	static void deviceEvent(int type, String udn) {
		for (Dmr c : DMR.values()) {
			if (c.events) {
				post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(c.id, type, udn));
			}
		}
	}

	/** A change of a renderer (its transport state, and the RendererChange name) to the contexts on it. */
	static void rendererEvent(Renderer r, int state, String change) {
		for (Dmr c : DMR.values()) {
			if (c.events && c.renderer == r) {
				post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(c.id, state, change));
			}
		}
	}

	/** A queue event (0 stopped, 1 playing, 1001 cleared, 1004 added) to the contexts on it. */
	static void queueEvent(Renderer r, int type, int index, int remaining) {
		for (Dmr c : DMR.values()) {
			if (c.queueEvents && c.renderer == r) {
				post(() -> tm_dmr_cp_j.tm_queue_callback_function_j(c.id, type, index, remaining));
			}
		}
	}
}
