// Stand-in for the home NAS box (a device that cannot be had here). It listens on 127.0.0.1 only
// and answers what the app sends: SOAP at /wsc/<manager>.php, the HTTP file download and chunk
// upload, WebDAV, SSDP discovery, the TCP push port and the UDP mouse port. Every reply is
// computed from the state below, which a settings file and key=value arguments give:
//   disk=<folder>            the box's disk: public folders at the top, Private/<user>/ per user
//   http.port, webdav.port, ssdp.port, push.port, mouse.port   (0 picks a free port)
//   name, id, version, upgrade (version on offer, empty: none), hdd.size (MB), hdd.count (disks in the box)
//   languages=<id>:<name>,...   timeout (s)
//   init=language|admin|wifi|lenovo_id|done (the set-up step to do; until admin is done, logins answer "not set up")
//   user.<name>=<password>,<email>,<group admin|user>,<active 1|0>
//   lenovo.id (bound id), lenovo.accounts=<id>:<password>,...  (the account cloud the box reaches)
//   wifi.<ssid>=<hwaddr>,<rssi>,<authmode, -- for open>,<key>   printer.paper
//   raid.members=1,1 (the two disks' RAID membership)  raid.seconds (how long a RAID build runs)
//   raid.faulty=0,0 (disks that make a build fail)
//   rate (bytes/s the file download sends at, a slow link; 0: as fast as it goes)
//   meplus.web (the device-profile API; given: the box reaches the account cloud, see Remote),
//   meplus.token
// Its media server indexes the disk, Private aside.
// Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=nas.NasBox -Dexec.args="<file> key=value..."
// (it serves until the process is stopped).
package nas;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NasBox {

	static final String SERVICE = "urn:schemas-upnp-org:service:Nastorage:1";
	/** The init steps in order; initStep indexes the one still to do. */
	static final List<String> STEPS = Arrays.asList("language", "admin", "wifi", "lenovo_id", "done");
	/** What initStepGet answers for each step (the app maps them to its setup tabs). */
	static final String[] STEP_CODES = { "9995", "9996", "9994", "9998", "0000" };

	static class User {
		String name, password, email, group, active;
	}

	static class Session {
		String user;
		long used;
	}

	final Properties settings;
	final File disk;
	final String host = "127.0.0.1";
	final String deviceId;
	String name, version, upgrade, lenovoId;
	int initStep;
	final long hddSize;
	final int hddCount;
	final int timeout;
	volatile long rate;
	final Map<String, String> languages = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String> lenovoAccounts = new LinkedHashMap<>();
	String captcha;
	final Map<String, String[]> accessPoints = new LinkedHashMap<>();
	final Map<String, String> knownWifi = new HashMap<>();
	String wifiConnected;
	final boolean[] members = new boolean[2];
	final boolean[] faulty = new boolean[2];
	String raidLevel = "1";
	/** When the running RAID build ends (ms), and whether it fails. */
	long raidDone;
	boolean raidFails;
	int paper;
	/** share name -> the private folder it shows, e.g. "Private/alice/trip". */
	final Map<String, String> shares = new LinkedHashMap<>();
	/** public folder -> media type letter for dirTypeGet ("" for none). */
	final Map<String, String> dirTypes = new HashMap<>();
	/** The media index's ids: container id -> child key -> number, kept as first given (Media.childId). */
	final Map<String, Map<String, Integer>> mediaIds = new HashMap<>();
	/** absolute path -> WebDAV lock token. */
	final Map<String, String> locks = new HashMap<>();
	/** user|device -> path -> "size|mtime|type" as at the last finished sync. */
	final Map<String, Map<String, String>> syncSnapshots = new HashMap<>();
	final Set<String> syncStarted = new HashSet<>();

	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private final List<String> mouse = Collections.synchronizedList(new ArrayList<>());
	private final List<String> printed = Collections.synchronizedList(new ArrayList<>());

	private HttpServer http;
	private ExecutorService workers;
	private HttpServer webdav;
	private DatagramSocket ssdp;
	private DatagramSocket mouseSocket;
	private ServerSocket pushSocket;
	private final List<Socket> pushClients = Collections.synchronizedList(new ArrayList<>());
	private final Set<SocketAddress> searchers = Collections.synchronizedSet(new LinkedHashSet<>());
	private volatile boolean online = true;
	private Remote remote;
	private final SecureRandom random = new SecureRandom();

	public NasBox(Properties settings) {
		this.settings = settings;
		disk = new File(get("disk", "nasdisk")).getAbsoluteFile();
		name = get("name", "HomeCloud");
		deviceId = get("id", "a1b2c3d4e5f6");
		version = get("version", "1.0.0");
		upgrade = get("upgrade", "");
		lenovoId = get("lenovo.id", "");
		initStep = Math.max(0, STEPS.indexOf(get("init", "done")));
		hddSize = Long.parseLong(get("hdd.size", "1048576"));
		hddCount = Integer.parseInt(get("hdd.count", "2"));
		timeout = Integer.parseInt(get("timeout", "1800"));
		rate = Long.parseLong(get("rate", "0"));
		paper = Integer.parseInt(get("printer.paper", "100"));
		for (String l : get("languages", "en:English,zh:Chinese,tw:Traditional Chinese,cz:Czech").split(",")) {
			String[] p = l.split(":", 2);
			languages.put(p[0].trim(), p.length > 1 ? p[1].trim() : p[0].trim());
		}
		for (String a : get("lenovo.accounts", "").split(",")) {
			String[] p = a.split(":", 2);
			if (p.length == 2) {
				lenovoAccounts.put(p[0].trim(), p[1]);
			}
		}
		boolean anyUser = false;
		for (String key : settings.stringPropertyNames()) {
			String[] v = settings.getProperty(key).split(",", -1);
			if (key.startsWith("user.")) {
				User u = new User();
				u.name = key.substring(5);
				u.password = v[0];
				u.email = v.length > 1 ? v[1] : "";
				u.group = v.length > 2 ? v[2] : "user";
				u.active = v.length > 3 ? v[3] : "1";
				users.put(u.name, u);
				anyUser = true;
			} else if (key.startsWith("wifi.")) {
				accessPoints.put(key.substring(5), Arrays.copyOf(v, 4));
			}
		}
		if (!anyUser) {
			User admin = new User();
			admin.name = "admin";
			admin.password = "admin";
			admin.email = "";
			admin.group = "admin";
			admin.active = "1";
			users.put(admin.name, admin);
		}
		String[] mem = get("raid.members", "1,1").split(",");
		String[] f = get("raid.faulty", "0,0").split(",");
		for (int i = 0; i < 2; i++) {
			members[i] = i < mem.length && "1".equals(mem[i].trim());
			faulty[i] = i < f.length && "1".equals(f[i].trim());
		}
	}

	/** Starts a RAID build of both disks at the given level. */
	void buildRaid(String level) {
		raidLevel = level;
		members[0] = members[1] = true;
		raidFails = faulty[0] || faulty[1];
		raidDone = System.currentTimeMillis() + Long.parseLong(get("raid.seconds", "0")) * 1000;
	}

	boolean raidBuilding() {
		return System.currentTimeMillis() < raidDone;
	}

	String get(String key, String def) {
		return settings.getProperty(key, def).trim();
	}

	// ---------------------------------------------------------------- start and stop

	public synchronized NasBox start() throws IOException {
		disk.mkdirs();
		for (User u : users.values()) {
			new File(disk, "Private/" + u.name).mkdirs();
		}
		InetAddress address = InetAddress.getByName(host);
		workers = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(address, port("http.port", 8080)), 50);
		Transfers transfers = new Transfers(this);
		http.createContext("/wsc/", new Soap(this));
		http.createContext("/wsc/filedownload.php", transfers::download);
		http.createContext("/wsc/fileupload.php", transfers::upload);
		http.createContext("/media/", transfers::media);
		http.createContext("/desc.xml", transfers::description);
		http.createContext("/", transfers::publicFile);
		http.setExecutor(workers);
		webdav = HttpServer.create(new InetSocketAddress(address, port("webdav.port", 8081)), 50);
		webdav.createContext("/", transfers::webdav);
		webdav.setExecutor(workers);
		ssdp = new DatagramSocket(new InetSocketAddress(address, port("ssdp.port", 1900)));
		mouseSocket = new DatagramSocket(new InetSocketAddress(address, port("mouse.port", 1980)));
		pushSocket = new ServerSocket(port("push.port", 9475), 50, address);
		http.start();
		webdav.start();
		daemon(this::answerSearches);
		daemon(this::recordMouse);
		daemon(this::acceptPush);
		if (!get("meplus.web", "").isEmpty()) {
			remote = new Remote(this).start();
		}
		return this;
	}

	private int port(String key, int def) {
		return Integer.parseInt(get(key, String.valueOf(def)));
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Says ssdp:byebye to every searcher, then closes every port. */
	public synchronized void stop() {
		if (http == null) {
			return;
		}
		byebye();
		if (remote != null) {
			remote.stop();
		}
		http.stop(0);
		webdav.stop(0);
		workers.shutdown();
		ssdp.close();
		mouseSocket.close();
		try {
			pushSocket.close();
			for (Socket s : new ArrayList<>(pushClients)) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		http = null;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int webdavPort() {
		return webdav.getAddress().getPort();
	}

	public int ssdpPort() {
		return ssdp.getLocalPort();
	}

	public int pushPort() {
		return pushSocket.getLocalPort();
	}

	public int mousePort() {
		return mouseSocket.getLocalPort();
	}

	public String host() {
		return host;
	}

	public File disk() {
		return disk;
	}

	public File mediaDir() {
		return disk;
	}

	public String deviceId() {
		return deviceId;
	}

	/** The UDN of the box's media server (udnGet, dmsInfoGet). */
	public String dmsUdn() {
		return "uuid:" + deviceId + "-dms";
	}

	public String rendererUdn() {
		return "uuid:" + deviceId + "-dmr";
	}

	public String rendererName() {
		return name + " Player";
	}

	/** Every SOAP operation received, as "manager.operation name=value ...", in order. */
	public List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** Slows the file download to the given bytes per second, as on a slow link (0: full speed). */
	public void rate(long bytesPerSecond) {
		rate = bytesPerSecond;
	}

	/** Every datagram that reached the mouse port, as text. */
	public List<String> mouseDatagrams() {
		return new ArrayList<>(mouse);
	}

	/** The body of every XMPP chat message that reached the box. */
	public List<String> messages() {
		return remote.messages();
	}

	/** Box paths of the files sent to the printer. */
	public List<String> printed() {
		return new ArrayList<>(printed);
	}

	void record(String call) {
		calls.add(call);
	}

	void print(String path) {
		printed.add(path);
	}

	// ---------------------------------------------------------------- SSDP

	private void answerSearches() {
		byte[] buffer = new byte[4096];
		while (!ssdp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				ssdp.receive(packet);
			} catch (IOException e) {
				return;
			}
			String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
			if (!text.startsWith("M-SEARCH")) {
				continue;
			}
			String st = header(text, "ST");
			if (SERVICE.equals(st) || usn().equals(st)) {
				searchers.add(packet.getSocketAddress());
				if (online) {
					send("HTTP/1.1 200 OK\r\n" + "CACHE-CONTROL: max-age=1800\r\n" + "EXT:\r\n"
							+ "LOCATION: " + location() + "\r\n" + "ST: " + SERVICE + "\r\n" + "USN: " + usn()
							+ "::" + SERVICE + "\r\n\r\n", packet.getSocketAddress());
				}
			}
		}
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	String usn() {
		return "uuid:" + deviceId;
	}

	String location() {
		return "http://" + host + ":" + httpPort() + "/desc.xml";
	}

	private void send(String message, SocketAddress to) {
		byte[] data = message.getBytes(StandardCharsets.US_ASCII);
		try {
			ssdp.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void notifyAll(String nts) {
		for (SocketAddress to : new ArrayList<>(searchers)) {
			send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + SERVICE + "\r\nNTS: " + nts
					+ "\r\nUSN: " + usn() + "::" + SERVICE + "\r\n\r\n", to);
		}
	}

	/** Sends ssdp:byebye to everyone who searched, and answers no search after. */
	public void byebye() {
		online = false;
		notifyAll("ssdp:byebye");
	}

	// ---------------------------------------------------------------- push and mouse

	private void acceptPush() {
		while (!pushSocket.isClosed()) {
			try {
				pushClients.add(pushSocket.accept());
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Writes a 4-character code ("0001".."0005") to every phone on the push port. */
	public void push(String code) {
		for (Socket s : new ArrayList<>(pushClients)) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(code.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				pushClients.remove(s);
			}
		}
	}

	/** Phones connected to the push port now. */
	public int pushClients() {
		pushClients.removeIf(Socket::isClosed);
		return pushClients.size();
	}

	private void recordMouse() {
		byte[] buffer = new byte[2048];
		while (!mouseSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				mouseSocket.receive(packet);
			} catch (IOException e) {
				return;
			}
			mouse.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- users, sessions, paths

	/** The user an access id (or the WebDAV credentials) speaks for; while the box is not set up, admin. */
	synchronized String sessionUser(String accessId) {
		Session s = accessId == null ? null : sessions.get(accessId);
		if (s != null && System.currentTimeMillis() - s.used > timeout * 1000L) {
			sessions.remove(accessId);
			s = null;
		}
		if (s != null && users.containsKey(s.user)) {
			s.used = System.currentTimeMillis();
			return s.user;
		}
		if (setUp()) {
			return null;
		}
		for (User u : users.values()) {
			if ("admin".equals(u.group)) {
				return u.name;
			}
		}
		return null;
	}

	synchronized String login(String user) {
		byte[] id = new byte[16];
		random.nextBytes(id);
		String accessId = HexFormat.of().formatHex(id);
		Session s = new Session();
		s.user = user;
		s.used = System.currentTimeMillis();
		sessions.put(accessId, s);
		return accessId;
	}

	synchronized void logout(String user) {
		sessions.values().removeIf(s -> s.user.equals(user));
	}

	boolean setUp() {
		return initStep == STEPS.size() - 1;
	}

	boolean isAdmin(String user) {
		User u = user == null ? null : users.get(user);
		return u != null && "admin".equals(u.group);
	}

	/** A box path as the app writes it ("|/Photo/a", "/Private/bob/x", "Music") in plain form, or null if it climbs. */
	static String norm(String path) {
		if (path == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String seg : path.replace('|', '/').split("/")) {
			if (seg.isEmpty()) {
				continue;
			}
			if (seg.equals(".") || seg.equals("..")) {
				return null;
			}
			sb.append(sb.length() == 0 ? "" : "/").append(seg);
		}
		return sb.toString();
	}

	/** The file a box path names for a user, or null when the user may not reach it. */
	synchronized File resolve(String path, String user) {
		String p = norm(path);
		if (p == null || user == null) {
			return null;
		}
		String[] seg = p.split("/", 2);
		if (seg[0].equals("Private")) {
			return seg.length > 1 && (seg[1].equals(user) || seg[1].startsWith(user + "/")) ? new File(disk, p) : null;
		}
		String shared = shares.get(seg[0]);
		if (shared != null) {
			return new File(disk, shared + (seg.length > 1 ? "/" + seg[1] : ""));
		}
		return p.isEmpty() ? disk : new File(disk, p);
	}

	/** The folder kind the app shows by icon: 1 sync, 2 shared, 3 download, 4 USB, 5-7 photo/music/video, 8 backup. */
	synchronized String mask(String path, File f) {
		String p = norm(path);
		if (f == null || !f.isDirectory() || p == null) {
			return "0";
		}
		String[] seg = p.split("/");
		if (seg.length == 1) {
			int kind = Arrays.asList("Download", "USB", "Photo", "Music", "Video", "Camera_Auto_Upload").indexOf(seg[0]);
			if (kind >= 0) {
				return String.valueOf(kind + 3);
			}
			if (shares.containsKey(seg[0])) {
				return "2";
			}
		}
		if (seg.length == 3 && seg[0].equals("Private") && seg[2].equals("Auto_Sync")) {
			return "1";
		}
		return shares.containsValue(p) ? "2" : "0";
	}

	/** Folders the box keeps: the kinds above, except shared ones, and each user's private folder. */
	boolean isSystem(String path, File f) {
		String mask = mask(path, f);
		String p = norm(path);
		return !mask.equals("0") && !mask.equals("2") || p != null && p.startsWith("Private/") && p.split("/").length == 2;
	}

	static String mtime(long millis) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(millis));
	}

	static String mime(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		switch (ext) {
			case "jpg": case "jpeg": return "image/jpeg";
			case "png": return "image/png";
			case "gif": return "image/gif";
			case "bmp": return "image/bmp";
			case "mp3": return "audio/mpeg";
			case "m4a": return "audio/mp4";
			case "wav": return "audio/x-wav";
			case "flac": return "audio/flac";
			case "aac": return "audio/aac";
			case "wma": return "audio/x-ms-wma";
			case "ogg": return "application/ogg";
			case "mp4": return "video/mp4";
			case "3gp": return "video/3gpp";
			case "avi": return "video/x-msvideo";
			case "mkv": return "video/x-matroska";
			case "mov": return "video/quicktime";
			case "wmv": return "video/x-ms-wmv";
			case "txt": return "text/plain";
			case "pdf": return "application/pdf";
			case "rtf": return "application/rtf";
			case "doc": return "application/msword";
			case "xls": return "application/vnd.ms-excel";
			case "ppt": return "application/vnd.ms-powerpoint";
			default: return "application/octet-stream";
		}
	}

	// ---------------------------------------------------------------- command line

	public static void main(String[] args) throws IOException, InterruptedException {
		Properties settings = new Properties();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
			} else {
				try (InputStreamReader in = new InputStreamReader(new FileInputStream(arg), StandardCharsets.UTF_8)) {
					Properties file = new Properties();
					file.load(in);
					file.forEach(settings::putIfAbsent);
				}
			}
		}
		NasBox box = new NasBox(settings).start();
		System.out.println("NAS box '" + box.name + "' on " + box.host + ": http " + box.httpPort() + ", webdav "
				+ box.webdavPort() + ", ssdp " + box.ssdpPort() + ", push " + box.pushPort() + ", mouse "
				+ box.mousePort() + ", disk " + box.disk);
		Runtime.getRuntime().addShutdownHook(new Thread(box::stop));
		Thread.currentThread().join(); // serves until the process is stopped
	}
}
