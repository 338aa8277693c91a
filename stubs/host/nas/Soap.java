// Stand-in for the NAS box's SOAP 1.1 service (/wsc/<manager>.php): reads the body element's
// local name and child texts, computes the answer from the NasBox state and replies
// <nameResponse><return>TEXT</return></nameResponse>, with the codes and JSON the app parses.
package nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;

class Soap implements HttpHandler {

	/** Operations that need no session once the box is set up. */
	private static final List<String> OPEN = Arrays.asList("userLogin", "userLogout", "userForgetPassword",
			"sslStatusGet", "initStepGet", "timeoutRefresh");

	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	private final NasBox box;

	Soap(NasBox box) {
		this.box = box;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String manager = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
		String op;
		String ns;
		Map<String, String> a = new LinkedHashMap<>();
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
			Element request = firstElement(body.getFirstChild());
			op = request.getLocalName().trim();
			ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
			for (Element e = firstElement(request.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				a.put(e.getLocalName(), nil ? null : e.getTextContent());
			}
		} catch (Exception e) {
			reply(ex, 500, "text/xml; charset=utf-8", fault("Client", "not a SOAP request: " + e));
			return;
		}
		StringBuilder call = new StringBuilder(manager + "." + op);
		a.forEach((k, v) -> call.append(' ').append(k).append('=').append(v));
		box.record(call.toString());
		String accessId = query(ex.getRequestURI().getRawQuery(), "access_id");
		String user = box.sessionUser(accessId);
		String text;
		if (user == null && !OPEN.contains(op)) {
			text = "9999";
		} else {
			Req r = new Req();
			r.a = a;
			r.user = user;
			r.accessId = accessId;
			r.host = ex.getRequestHeaders().getFirst("Host");
			synchronized (box) {
				text = answer(op, r);
			}
		}
		reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\""
				+ xml(ns) + "\"><SOAP-ENV:Body><ns1:" + op + "Response><return>" + xml(text) + "</return></ns1:" + op
				+ "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String fault(String code, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + xml(message)
				+ "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/** Sends the body as the content type (no body when it is empty). */
	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String query(String rawQuery, String name) {
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- the operations

	static class Req {
		Map<String, String> a;
		String user, accessId, host;

		String get(String key) {
			String v = a.get(key);
			return v == null ? "" : v.trim();
		}
	}

	private String answer(String op, Req r) {
		String user = r.user;
		switch (op) {
			// securitymanager
			case "userLogin": {
				if (box.initStep <= NasBox.STEPS.indexOf("admin")) {
					return obj("code", "9996"); // not set up: no administrator password yet
				}
				NasBox.User u = box.users.get(r.get("username"));
				if (u == null) {
					return obj("code", "9997");
				}
				if (!"1".equals(u.active)) {
					return obj("code", "9998");
				}
				if (!u.password.equals(r.a.get("password"))) {
					return obj("code", "9999");
				}
				return obj("code", "0000", "access_id", box.login(u.name));
			}
			case "userLogout":
				box.sessions.remove(r.get("access_id"));
				return "0000";
			case "userForgetPassword": {
				NasBox.User u = box.users.get(r.get("username"));
				return u == null ? "9997" : !"1".equals(u.active) ? "9998"
						: u.email.isEmpty() || !u.email.equalsIgnoreCase(r.get("originalEmail")) ? "9999" : "0000";
			}
			case "timeoutValueGet":
				return String.valueOf(box.timeout);
			case "timeoutRefresh":
				return box.sessions.containsKey(r.get("access_id")) && box.sessionUser(r.get("access_id")) != null ? "0000" : "9999";
			case "sslStatusGet":
				return "0000";
			case "initStepGet":
				return NasBox.STEP_CODES[box.initStep];
			case "initStepFinishedSet": {
				int step = NasBox.STEPS.indexOf(r.get("step"));
				if (step < 0 || step == NasBox.STEPS.size() - 1) {
					return "9998";
				}
				box.initStep = Math.max(box.initStep, step + 1);
				return "0000";
			}

			// storagemanager
			case "propertyGet":
				return properties(r);
			case "propertySet":
				return propertySet(r);
			case "lenovoSet": {
				String id = r.get("lenovoID");
				String password = box.lenovoAccounts.get(id);
				if (password == null) {
					return "9997";
				}
				if (!password.equals(r.a.get("lenovoPassword"))) {
					return "9998";
				}
				if (!box.lenovoId.isEmpty() && !box.lenovoId.equals(id) && !"true".equals(r.get("force_flag"))) {
					return "9995";
				}
				box.lenovoId = id;
				box.initStep = Math.max(box.initStep, NasBox.STEPS.indexOf("done"));
				return "0000";
			}
			case "lenovoRegister": {
				String id = r.get("szID");
				if (box.captcha == null || !box.captcha.equalsIgnoreCase(r.get("szCaptcha"))) {
					return "0140";
				}
				box.captcha = null;
				if (id.isEmpty() || r.get("szPassword").isEmpty()) {
					return "9998";
				}
				if (box.lenovoAccounts.containsKey(id)) {
					return "0104";
				}
				box.lenovoAccounts.put(id, r.a.get("szPassword"));
				return "0000";
			}
			case "getVerificationImg":
				box.captcha = String.format("%04d", (int) (Math.random() * 10000));
				return captchaImage(box.captcha);
			case "setupLinkGet":
				return "http://" + r.host + "/";
			case "wifiApListGet": {
				List<String> list = new ArrayList<>();
				box.accessPoints.forEach((ssid, ap) -> list.add(obj("ssid", ssid, "hwaddr", ap[0], "rssi",
						Integer.valueOf(ap[1] == null ? "-1" : ap[1].trim()), "authmode", ap[2], "state",
						ssid.equals(box.wifiConnected) ? 2 : box.knownWifi.containsKey(ssid) ? 1 : 0)));
				return arr(list);
			}
			case "wifiRegister": {
				String ssid = r.a.get("ssid");
				String[] ap = box.accessPoints.get(ssid);
				if (ap == null) {
					return "9997";
				}
				String key = r.get("password").isEmpty() ? box.knownWifi.get(ssid) : r.a.get("password");
				if (!"--".equals(ap[2]) && !String.valueOf(ap[3]).equals(key)) {
					return "9998";
				}
				box.knownWifi.put(ssid, key == null ? "" : key);
				box.wifiConnected = ssid;
				return "0000";
			}
			case "wifiUnregister":
				if (box.wifiConnected == null || !box.wifiConnected.equals(r.a.get("ssid"))) {
					return "9998";
				}
				box.wifiConnected = null;
				return "0000";
			case "wifiClear":
				box.knownWifi.remove(r.get("ssid"));
				return "0000";
			case "wifiState": {
				boolean on = box.wifiConnected != null;
				return arr(List.of(obj("essid", on ? box.wifiConnected : "", "state", on ? "connected" : "disconnected",
						"ipv4", on ? box.host : "")));
			}
			case "swUpgradeCheck":
				return box.upgrade.isEmpty() ? "0000" : "0001";
			case "swUpgradeAll":
				if (box.upgrade.isEmpty()) {
					return "9998";
				}
				box.version = box.upgrade;
				box.upgrade = "";
				return "0000";
			case "sysReboot":
			case "sysShutdown":
				if (!r.get("second").matches("\\d+")) {
					return "9998";
				}
				box.sessions.clear();
				if (op.equals("sysShutdown")) {
					box.byebye();
				}
				return "0000";

			// usermanager
			case "userAdd":
				return userAdd(r);
			case "userDelete": {
				String name = r.get("username");
				if (!box.isAdmin(user)) {
					return "9999";
				}
				if (!box.users.containsKey(name)) {
					return "9998";
				}
				if (name.equals(user)) {
					return "9996";
				}
				if (name.equals("admin")) {
					return "9997";
				}
				box.users.remove(name);
				box.logout(name);
				if ("0".equals(r.get("keepdata"))) {
					delete(new File(box.disk, "Private/" + name));
				}
				return "0000";
			}
			case "userActiveSet": {
				NasBox.User u = box.users.get(r.get("username"));
				String action = r.get("action");
				if (!box.isAdmin(user)) {
					return "9999";
				}
				if (u == null) {
					return "9998";
				}
				if (!action.equals("0") && !action.equals("1")) {
					return "9997";
				}
				if (u.name.equals("admin") && action.equals("0")) {
					return "9996";
				}
				u.active = action;
				if (action.equals("0")) {
					box.logout(u.name);
				}
				return "0000";
			}
			case "userPropertyGet": {
				NasBox.User u = box.users.get(r.get("username"));
				if (u == null) {
					return "9998";
				}
				return u.name.equals(user) || box.isAdmin(user) ? userJson(u) : "9999";
			}
			case "userPropertySet":
				return userPropertySet(r);
			case "userListGet": {
				if (!box.isAdmin(user)) {
					return "9999";
				}
				List<String> list = new ArrayList<>();
				box.users.values().forEach(u -> list.add(userJson(u)));
				return arr(list);
			}

			// syncmanager
			case "syncDirCheck": {
				String key = user + "|" + r.get("device_uuid");
				new File(box.disk, syncFolder(user)).mkdirs();
				if ("true".equals(r.get("first_sync"))) {
					box.syncSnapshots.remove(key);
				}
				return box.syncSnapshots.containsKey(key) ? "0000" : "0001";
			}
			case "syncDirListGet": {
				Map<String, String> before = box.syncSnapshots.getOrDefault(user + "|" + r.get("device_uuid"), Map.of());
				Map<String, String> now = syncState(user);
				List<String> list = new ArrayList<>();
				now.forEach((p, v) -> list.add(syncEntry(p, v, !before.containsKey(p) ? "add" : before.get(p).equals(v) ? "none" : "update")));
				before.forEach((p, v) -> {
					if (!now.containsKey(p)) {
						list.add(syncEntry(p, v, "del"));
					}
				});
				return arr(list);
			}
			case "syncDirStart":
				box.syncStarted.add(user + "|" + r.get("device_uuid"));
				return "0000";
			case "syncDirDone": {
				String key = user + "|" + r.get("device_uuid");
				if (!box.syncStarted.remove(key)) {
					return "9998";
				}
				box.syncSnapshots.put(key, syncState(user));
				return "0000";
			}
			case "fileLockCheck": { // the path within the sync folder, as the app sends it
				File f = box.resolve(syncFolder(user) + "/" + r.get("filepath"), user);
				return f == null ? "9999" : box.locks.containsKey(f.getAbsolutePath()) ? "0001" : "0000";
			}

			// raidmanager
			case "raidHardDiskCount":
				return String.valueOf(box.hddCount);
			case "raidStatusGet":
				switch (r.get("type")) {
					case "HDD":
						return !box.members[0] || !box.members[1] ? "0031" : "0020";
					case "Proc":
						return box.raidBuilding() ? "0030" : "0000";
					case "Level":
						int level = Arrays.asList("0", "1", "J").indexOf(box.raidLevel);
						return level < 0 ? "0009" : "000" + level;
					default:
						return "9997";
				}
			case "raidConfigGet":
				return box.raidBuilding() ? "0002" : box.raidFails ? "0003" : "0001";
			case "raidDiskInRAID":
				return obj("code", "0000", "tray1", box.members[0] ? "1" : "0", "tray2", box.members[1] ? "1" : "0");
			case "raidConfigSet": {
				String type = r.get("type");
				if (!Arrays.asList("0", "1", "J").contains(type)) {
					return "9997";
				}
				box.buildRaid(type);
				return "0000";
			}
			case "raidConfigApply": {
				String type = r.get("type");
				if (!type.equals("1") && !type.equals("J")) {
					return "9997";
				}
				if (!r.get("new").equals("1") && !r.get("new").equals("2")) {
					return "9998";
				}
				box.buildRaid(type);
				return "0000";
			}

			// usbmanager
			case "filePrint": {
				File f = box.resolve(r.get("filepath"), user);
				if (f == null) {
					return "9999";
				}
				if (!f.isFile()) {
					return "9997";
				}
				String mime = NasBox.mime(f.getName());
				if (!mime.startsWith("image/") && !mime.equals("text/plain") && !mime.equals("application/pdf")) {
					return "9996";
				}
				if (box.paper <= 0) {
					return "9998";
				}
				box.paper--;
				box.print(NasBox.norm(r.get("filepath")));
				return "0000";
			}

			// mediamanager
			case "udnGet":
				return box.dmsUdn();
			case "renderUdnGet":
				return obj("UDN", box.rendererUdn(), "FriendlyName", box.rendererName());
			case "dmsInfoGet":
				return obj("root", raw(obj("device", raw(obj("UDN", box.dmsUdn())))));
			case "mediaListGet": {
				String list = new Media(box).list(r.get("id"), r.host);
				return list == null ? "9998" : list;
			}
			case "mediaPhysicalPathGet": {
				String path = new Media(box).physicalPath(r.get("id"));
				return path == null ? "9998" : path;
			}
			case "dirTypeGet": {
				StringBuilder sb = new StringBuilder();
				for (String folder : publicFolders().keySet()) {
					String type = box.dirTypes.getOrDefault(folder, defaultType(folder));
					sb.append(sb.length() == 0 ? "" : ",").append(type.isEmpty() ? "-A" : "+" + type).append("|/").append(folder);
				}
				return sb.toString();
			}
			case "dirTypeSet": {
				Map<String, String> types = new HashMap<>();
				for (String entry : r.get("typeNpath").split(",")) {
					if (entry.isEmpty()) {
						continue;
					}
					if (entry.length() < 4 || !entry.startsWith("|/", 2) || "+*-".indexOf(entry.charAt(0)) < 0) {
						return "9998";
					}
					types.put(entry.substring(4), entry.charAt(0) == '-' ? "" : entry.substring(1, 2));
				}
				box.dirTypes.putAll(types);
				return "0000";
			}

			default:
				return files(op, r);
		}
	}

	private String properties(Req r) {
		List<String> names = strings(r.get("property"));
		if (names == null) {
			return "9998";
		}
		List<Object> kv = new ArrayList<>();
		for (String name : names) {
			Object value;
			switch (name) {
				case "webdav_port": value = box.webdavPort(); break;
				case "webdav_ssl_port": value = -1; break;
				case "Hostname": value = box.name; break;
				case "Lenovo_id": value = box.lenovoId; break;
				case "SSL": value = "0"; break;
				case "SW_Ver": value = box.version; break;
				case "HDD_size": value = String.valueOf(box.hddSize); break;
				case "HDD_free": value = String.valueOf(Math.max(0, box.hddSize - size(box.disk, "") / 1048576)); break;
				case "Disk_Usage": {
					List<String> usage = new ArrayList<>();
					for (String kind : new String[] { "video", "audio", "image", "other" }) {
						usage.add(obj("type", kind, "usage", String.format(Locale.US, "%.2f", size(box.disk, kind) / 1048576.0)));
					}
					value = arr(usage);
					break;
				}
				case "Supported_Language": {
					List<String> list = new ArrayList<>();
					box.languages.forEach((id, n) -> list.add(obj("id", id, "name", n)));
					value = raw(arr(list));
					break;
				}
				default:
					continue;
			}
			kv.add(name);
			kv.add(value);
		}
		return obj(kv.toArray());
	}

	/** Bytes of the files under f whose mime type starts with kind ("" all, "other" the rest). */
	private static long size(File f, String kind) {
		if (f.isFile()) {
			String top = NasBox.mime(f.getName()).replace("application/ogg", "audio/ogg").split("/")[0];
			boolean known = top.equals("video") || top.equals("audio") || top.equals("image");
			return kind.isEmpty() || kind.equals(top) || kind.equals("other") && !known ? f.length() : 0;
		}
		long sum = 0;
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			sum += size(c, kind);
		}
		return sum;
	}

	private String propertySet(Req r) {
		if (!box.isAdmin(r.user)) {
			return "9999";
		}
		String value = r.get("value");
		switch (r.get("property")) {
			case "Hostname":
				if (!value.matches("[A-Za-z0-9_-]{1,32}")) {
					return "9998";
				}
				box.name = value;
				return "0000";
			case "Language":
				if (!box.languages.containsKey(value)) {
					return "9998";
				}
				box.initStep = Math.max(box.initStep, NasBox.STEPS.indexOf("admin"));
				return "0000";
			default:
				return "9997";
		}
	}

	private String userAdd(Req r) {
		String name = r.get("username");
		String email = r.get("email");
		String group = r.get("group");
		if (!box.isAdmin(r.user)) {
			return "9999";
		}
		if (!name.matches("[A-Za-z0-9_]{1,32}") || name.equals("Private")) {
			return "9994";
		}
		if (!group.equals("admin") && !group.equals("user")) {
			return "9995";
		}
		if (box.users.containsKey(name)) {
			return "9996";
		}
		if (!email.isEmpty() && !email.matches(EMAIL)) {
			return "9997";
		}
		if (r.get("password").isEmpty()) {
			return "9998";
		}
		if (!new File(box.disk, "Private/" + name).mkdirs()) {
			return "9991";
		}
		NasBox.User u = new NasBox.User();
		u.name = name;
		u.password = r.a.get("password");
		u.email = email;
		u.group = group;
		u.active = "0";
		box.users.put(name, u);
		return "0000";
	}

	private String userPropertySet(Req r) {
		NasBox.User target = box.users.get(r.get("username"));
		if (target == null) {
			return "9995";
		}
		String caller = r.user;
		String password = r.a.get("password");
		if (password != null && !password.isEmpty()) {
			// the password proves the caller: the other user's own, or the admin's for another user
			NasBox.User proof = caller != null && !caller.equals(target.name) && box.users.containsKey(caller)
					? box.users.get(caller) : target;
			if (!proof.password.equals(password)) {
				return "9992";
			}
		} else if (!box.isAdmin(caller)) {
			return "9999";
		}
		if (caller != null && !caller.equals(target.name) && !box.isAdmin(caller)) {
			return "9999";
		}
		String value = r.a.get("value") == null ? "" : r.a.get("value");
		switch (r.get("property").toLowerCase(Locale.US)) {
			case "password":
				if (value.isEmpty()) {
					return "9993";
				}
				target.password = value;
				return "0000";
			case "email":
				if (!value.isEmpty() && !value.matches(EMAIL)) {
					return "9998";
				}
				target.email = value;
				return "0000";
			case "group":
				if (target.name.equals("admin")) {
					return "9991";
				}
				if (!value.equals("admin") && !value.equals("user")) {
					return "9994";
				}
				if (!box.isAdmin(caller)) {
					return "9999";
				}
				target.group = value;
				return "0000";
			default:
				return "9997";
		}
	}

	private static String userJson(NasBox.User u) {
		return obj("username", u.name, "email", u.email, "group", u.group, "active", u.active);
	}

	private static String syncFolder(String user) {
		return "Private/" + user + "/Auto_Sync";
	}

	private Map<String, String> syncState(String user) {
		Map<String, String> state = new TreeMap<>();
		walk(syncFolder(user), new File(box.disk, syncFolder(user)), (p, f) -> state.put(p,
				(f.isDirectory() ? 0 : f.length()) + "|" + f.lastModified() / 1000 * 1000 + "|" + (f.isDirectory() ? "1" : "0")));
		return state;
	}

	private static String syncEntry(String path, String value, String status) {
		String[] v = value.split("\\|");
		return obj("status", status, "filepath", "/" + path, "size", v[0], "type", v[2], "mtime", NasBox.mtime(Long.parseLong(v[1])));
	}

	private static String defaultType(String folder) {
		return folder.equals("Photo") ? "P" : folder.equals("Music") ? "M" : folder.equals("Video") ? "V" : "A";
	}

	/** The folders of the public root: top-level folders but Private, and the shared private ones. */
	private Map<String, File> publicFolders() {
		Map<String, File> folders = new TreeMap<>();
		File[] top = box.disk.listFiles();
		for (File f : top == null ? new File[0] : top) {
			if (f.isDirectory() && !f.getName().equals("Private")) {
				folders.put(f.getName(), f);
			}
		}
		box.shares.forEach((name, path) -> folders.put(name, new File(box.disk, path)));
		return folders;
	}

	interface Visitor {
		void visit(String path, File f);
	}

	/** Visits everything under dir (not dir itself), depth first; the root's Private is skipped. */
	private void walk(String path, File dir, Visitor v) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File c : children) {
			if (path.isEmpty() && c.getName().equals("Private")) {
				continue;
			}
			String p = path.isEmpty() ? c.getName() : path + "/" + c.getName();
			v.visit(p, c);
			if (c.isDirectory()) {
				walk(p, c, v);
			}
		}
	}

	private String entry(String path, File f, Req r) {
		boolean dir = f.isDirectory();
		String mime = dir ? "" : NasBox.mime(f.getName());
		String thumb = mime.startsWith("image/") ? "http://" + r.host + "/wsc/filedownload.php?access_id="
				+ (r.accessId == null ? "" : r.accessId) + "&filepath=" + Transfers.encode(path) + "&offset=0&size=0&encode=0" : "";
		return obj("name", f.getName(), "size", String.valueOf(dir ? 0 : f.length()), "type", dir ? "dir" : "file",
				"mtime", NasBox.mtime(f.lastModified()), "mask", box.mask(path, f), "mintype", mime, "thumburl", thumb);
	}

	// ---------------------------------------------------------------- filemanager

	private String files(String op, Req r) {
		String user = r.user;
		switch (op) {
			case "fileListGet": {
				String path = NasBox.norm(r.get("path"));
				File dir = box.resolve(path, user);
				if (dir == null) {
					return "9999";
				}
				if (!dir.isDirectory()) {
					return "9998";
				}
				List<String> list = new ArrayList<>();
				if (path.isEmpty()) {
					publicFolders().forEach((name, f) -> list.add(entry(name, f, r)));
				} else {
					File[] children = dir.listFiles();
					Arrays.sort(children);
					for (File c : children) {
						list.add(entry(path + "/" + c.getName(), c, r));
					}
				}
				return arr(list);
			}
			case "privateDirListGet":
				new File(box.disk, "Private/" + user).mkdirs();
				return arr(List.of(obj("foldername", "Private/" + user + "/")));
			case "publicDirListGet": {
				List<String> list = new ArrayList<>();
				publicFolders().forEach((name, f) -> list.add(obj("foldername", name, "mtime", NasBox.mtime(f.lastModified()),
						"mask", box.mask(name, f), "permissions", "rw")));
				return arr(list);
			}
			case "fileSearch": {
				String path = NasBox.norm(r.get("path"));
				File dir = box.resolve(path, user);
				String keyword = r.get("keyword").toLowerCase(Locale.ROOT);
				if (dir == null) {
					return "9999";
				}
				if (!dir.isDirectory() || keyword.isEmpty()) {
					return "9998";
				}
				List<String> list = new ArrayList<>();
				walk(path, dir, (p, f) -> {
					if (f.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
						String e = entry(p, f, r);
						// the folder as the app's lists name it ("Music/Rock"); "/" for the top
						String parent = p.contains("/") ? p.substring(0, p.lastIndexOf('/')) : "/";
						list.add(e.substring(0, e.length() - 1) + ",\"path\":" + quote(parent) + "}");
					}
				});
				return list.isEmpty() ? "9998" : arr(list);
			}
			case "fileDelete": {
				File f = box.resolve(r.get("path"), user);
				if (f == null || box.locks.containsKey(f.getAbsolutePath())) {
					return "9999";
				}
				return !f.exists() ? "9998" : f.isDirectory() ? "9997" : f.delete() ? "0000" : "9999";
			}
			case "fileDeleteV2": {
				// the app sends every selected path at once, as a JSON array; codes as its messages
				// tell them: 9994 in use, 9997 a default folder, 9998 a shared folder, 9999 refused
				List<String> paths = strings(r.get("filepath"));
				if (paths == null) {
					return "9999";
				}
				for (String path : paths) {
					File f = box.resolve(path, user);
					if (f == null || !f.exists()) {
						return "9999";
					}
					if (box.locks.containsKey(f.getAbsolutePath())) {
						return "9994";
					}
					if (box.shares.containsKey(NasBox.norm(path))) {
						return "9998";
					}
					if (box.isSystem(path, f) || NasBox.norm(path).split("/").length == 1) {
						return "9997";
					}
					delete(f);
				}
				return "0000";
			}
			case "fileSet":
			case "dirSet": {
				boolean file = op.equals("fileSet");
				String path = r.get("path");
				String name = r.a.get("newName") == null ? "" : r.a.get("newName");
				File f = box.resolve(path, user);
				if (f == null || box.locks.containsKey(f.getAbsolutePath())) {
					return "9999";
				}
				if (!f.exists()) {
					return "9998";
				}
				if (file ? !f.isFile() : !f.isDirectory()) {
					return "9997";
				}
				if (name.getBytes(StandardCharsets.UTF_8).length > 255) {
					return file ? "9994" : "9992";
				}
				if (name.trim().isEmpty() || name.contains("/")) {
					return file ? "9995" : "9993";
				}
				if (!file && NasBox.norm(path).split("/").length == 1) {
					return "9994";
				}
				if (!file && box.isSystem(path, f)) {
					return "9995";
				}
				File to = new File(f.getParentFile(), name);
				if (to.exists()) {
					return "9996";
				}
				return f.renameTo(to) ? "0000" : "9999";
			}
			case "fileCopy":
			case "dirCopy": {
				boolean file = op.equals("fileCopy");
				File from = box.resolve(r.get(file ? "src_filepath" : "src_dirpath"), user);
				File to = box.resolve(r.get(file ? "dest_filepath" : "dest_dirpath"), user);
				if (from == null || to == null) {
					return "9999";
				}
				if (!from.exists() || !to.getParentFile().isDirectory()) {
					return "9998";
				}
				if (file ? !from.isFile() : !from.isDirectory() || to.toPath().startsWith(from.toPath())) {
					return "9997";
				}
				if (to.exists()) {
					return "9996";
				}
				try {
					copy(from, to);
				} catch (IOException e) {
					return "9999";
				}
				return "0000";
			}
			case "dirAdd": {
				File f = box.resolve(r.get("path"), user);
				if (f == null) {
					return "9999";
				}
				if (f.getName().getBytes(StandardCharsets.UTF_8).length > 255) {
					return "9997";
				}
				if (f.exists()) {
					return "9998";
				}
				return f.mkdirs() ? "0000" : "9999";
			}
			case "dirAddV2": {
				List<String> paths = strings(r.get("filepath"));
				if (paths == null) {
					return "9996";
				}
				for (String p : paths) {
					File f = box.resolve(p, user);
					if (f == null || !f.isDirectory() && !f.mkdirs()) {
						return "9999";
					}
				}
				return "0000";
			}
			case "dirDelete": {
				String path = r.get("path");
				File f = box.resolve(path, user);
				if (f == null) {
					return "9999";
				}
				if (!f.exists()) {
					return "9998";
				}
				if (!f.isDirectory()) {
					return "9997";
				}
				if (NasBox.norm(path).split("/").length == 1) {
					return "9995";
				}
				if (box.isSystem(path, f)) {
					return "9996";
				}
				delete(f);
				return "0000";
			}
			case "fileTouch":
			case "dirTouch": {
				File f = box.resolve(r.get("filepath"), user);
				if (f == null) {
					return "9999";
				}
				if (!f.exists()) {
					return "9998";
				}
				if (op.equals("fileTouch") ? !f.isFile() : !f.isDirectory()) {
					return "9997";
				}
				try {
					long time = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(r.get("datetime")).getTime();
					return f.setLastModified(time) ? "0000" : "9999";
				} catch (ParseException e) {
					return "9996";
				}
			}
			case "publicDirAdd": {
				String name = NasBox.norm(r.get("path"));
				if (!box.isAdmin(user)) {
					return "9999";
				}
				if (name == null || name.getBytes(StandardCharsets.UTF_8).length > 255) {
					return "9996";
				}
				if (name.isEmpty() || name.contains("/") || name.equals("Private")) {
					return "9997";
				}
				if (publicFolders().containsKey(name)) {
					return "9998";
				}
				return new File(box.disk, name).mkdir() ? "0000" : "9999";
			}
			case "publicDirDelete": {
				String name = NasBox.norm(r.get("path"));
				if (!box.isAdmin(user)) {
					return "9999";
				}
				if (name == null || !publicFolders().containsKey(name)) {
					return "9998";
				}
				if (box.shares.remove(name) != null) {
					return "0000";
				}
				File f = new File(box.disk, name);
				if (box.isSystem(name, f)) {
					return "9995";
				}
				delete(f);
				box.dirTypes.remove(name);
				return "0000";
			}
			case "publicDirSet": {
				String path = NasBox.norm(r.get("path"));
				String action = r.get("action");
				if (path == null || path.isEmpty()) {
					return "9998";
				}
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (action.equals("1")) {
					File f = new File(box.disk, "Private/" + user + "/" + path);
					if (!f.isDirectory()) {
						return "9998";
					}
					if (publicFolders().containsKey(name)) {
						return "9996";
					}
					box.shares.put(name, "Private/" + user + "/" + path);
					return "0000";
				}
				if (action.equals("0")) {
					String shared = box.shares.get(name);
					if (shared == null) {
						return "9998";
					}
					if (!shared.startsWith("Private/" + user + "/") && !box.isAdmin(user)) {
						return "9999";
					}
					box.shares.remove(name);
					return "0000";
				}
				return "9997";
			}
			case "fileMd5Get": {
				File f = box.resolve(r.get("filepath"), user);
				if (f == null) {
					return "9999";
				}
				if (!f.isFile()) {
					return "9998";
				}
				try {
					return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
				} catch (Exception e) {
					return "9999";
				}
			}
			case "fileDownload": {
				// The bytes go back base64-encoded: a SOAP text can carry no raw bytes.
				File f = box.resolve(r.get("filepath"), user);
				Base64.Encoder b64 = Base64.getEncoder();
				if (f == null) {
					return b64.encodeToString("9999".getBytes(StandardCharsets.US_ASCII));
				}
				if (!f.isFile()) {
					return b64.encodeToString("9998".getBytes(StandardCharsets.US_ASCII));
				}
				long offset = Transfers.number(r.get("offset"), -1);
				long size = Transfers.number(r.get("size"), -1);
				if (offset < 0 || offset > f.length()) {
					return b64.encodeToString("9997".getBytes(StandardCharsets.US_ASCII));
				}
				try {
					return b64.encodeToString(read(f, offset, size <= 0 ? f.length() - offset : Math.min(size, f.length() - offset)));
				} catch (IOException e) {
					return b64.encodeToString("9999".getBytes(StandardCharsets.US_ASCII));
				}
			}
			case "fileUpload": {
				// the app sends the bytes base64-encoded (encode=1)
				byte[] bytes;
				try {
					bytes = Base64.getMimeDecoder().decode(r.get("file"));
				} catch (IllegalArgumentException e) {
					return "9996";
				}
				return write(box, r.get("filepath"), user, Transfers.number(r.get("offset"), -1), bytes);
			}
			default:
				return "9999";
		}
	}

	static byte[] read(File f, long offset, long length) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			byte[] data = new byte[(int) length];
			in.seek(offset);
			in.readFully(data);
			return data;
		}
	}

	/** Writes one chunk of an upload at offset (0 starts the file anew); the reply the uploaders read. */
	static String write(NasBox box, String path, String user, long offset, byte[] data) {
		File f = box.resolve(path, user);
		if (f == null || f.isDirectory() || box.locks.containsKey(f.getAbsolutePath())) {
			return "9999";
		}
		if (!f.getParentFile().isDirectory()) {
			return "9998";
		}
		if (offset < 0 || offset > (f.exists() ? f.length() : 0)) {
			return "9997";
		}
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.setLength(offset);
			out.seek(offset);
			out.write(data);
		} catch (IOException e) {
			return "9995";
		}
		return "0000:" + data.length;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		File[] children = from.listFiles();
		if (children != null) {
			for (File c : children) {
				copy(c, new File(to, c.getName()));
			}
		}
	}

	/** A PNG of the code in seven-segment digits, base64 (getVerificationImg). */
	private static String captchaImage(String code) {
		int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] bars = { { 0, 0, 12, 2 }, { 10, 0, 2, 10 }, { 10, 10, 2, 10 }, { 0, 18, 12, 2 }, { 0, 10, 2, 10 },
				{ 0, 0, 2, 10 }, { 0, 9, 12, 2 } };
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(java.awt.Color.DARK_GRAY);
		for (int i = 0; i < code.length(); i++) {
			int bits = segments[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((bits >> s & 1) != 0) {
					g.fillRect(8 + i * 18 + bars[s][0], 5 + bars[s][1], bars[s][2], bars[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			return "9997";
		}
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	// ---------------------------------------------------------------- the little JSON the app reads

	/** A value that is JSON already. */
	static final class Raw {
		final String json;

		Raw(String json) {
			this.json = json;
		}
	}

	static Raw raw(String json) {
		return new Raw(json);
	}

	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(kv[i]))).append(':');
			sb.append(v instanceof Raw ? ((Raw) v).json : v instanceof Number ? v.toString() : quote(v == null ? "" : v.toString()));
		}
		return sb.append('}').toString();
	}

	static String arr(List<String> jsonValues) {
		return "[" + String.join(",", jsonValues) + "]";
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The items of a JSON array, as strings, or null when the text is not one. */
	static List<String> strings(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<String> out = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				out.add(array.getString(i));
			}
			return out;
		} catch (JSONException e) {
			return null;
		}
	}
}
