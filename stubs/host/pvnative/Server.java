// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): a media server
// of the model, its containers and items built from folders of media files, and the metadata the
// native side reports for them under the keys of com.pv.twonky.metadata. Object ids follow the NAS
// stand-in's media index (nas/Media.java): all music 0$1$8, artists 0$1$11, albums 0$1$12, all
// pictures 0$2$20, dates 0$2$23 (years, each with ALL and then its months), picture folders
// 0$2$24, all videos 0$3$27, video folders 0$3$35; the well-known bookmarks (".,music/all" ...)
// name these containers.
package pvnative;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import nas.Media;

final class Server {

	/** A container, or an item made from a file. */
	static final class Node {
		final Server server;
		final Node parent;
		final String id, title;
		final File file;
		final List<Node> children = new ArrayList<>();

		Node(Server server, Node parent, String id, String title, File file) {
			this.server = server;
			this.parent = parent;
			this.id = id;
			this.title = title;
			this.file = file;
			if (parent != null) {
				parent.children.add(this);
			}
			server.nodes.put(id, this);
		}

		String bookmark() {
			return server.udn + "," + id;
		}
	}

	/** Well-known bookmark path (after ".,") to container id. */
	static final Map<String, String> KNOWN = new HashMap<>();
	static {
		String[] k = { "music", "0$1", "music/all", "0$1$8", "music/artists", "0$1$11", "music/albums", "0$1$12",
				"picture", "0$2", "picture/all", "0$2$20", "picture/date", "0$2$23", "picture/folders", "0$2$24",
				"picture/albums", "0$2$24", "video", "0$3", "video/all", "0$3$27", "video/folders", "0$3$35",
				"video/albums", "0$3$35" };
		for (int i = 0; i < k.length; i += 2) {
			KNOWN.put(k[i], k[i + 1]);
		}
	}

	final String udn, name;
	final boolean local;
	final List<File> roots;
	/** Base of the resource URLs, the path below a root appended. */
	final String baseUrl;
	final Map<String, Node> nodes = new HashMap<>();
	Node root;
	/** The maker and model it names: a Twonky server unless a test adds another (Nmc.addServer). */
	String manufacturer = "PacketVideo", modelName = "TwonkyServer";

	Server(String udn, String name, boolean local, List<File> roots, String baseUrl) {
		this.udn = udn;
		this.name = name;
		this.local = local;
		this.roots = roots;
		this.baseUrl = baseUrl;
		scan();
	}

	synchronized Node node(String id) {
		return nodes.get(id);
	}

	/** (Re)builds the containers and items from the files under the roots. */
	synchronized void scan() {
		nodes.clear();
		List<File> music = new ArrayList<>(), pictures = new ArrayList<>(), videos = new ArrayList<>();
		for (File r : roots) {
			collect(r, music, pictures, videos);
		}
		root = new Node(this, null, "0", name, null);
		Node m = new Node(this, root, "0$1", "Music", null);
		Node p = new Node(this, root, "0$2", "Pictures", null);
		Node v = new Node(this, root, "0$3", "Videos", null);
		items(new Node(this, m, "0$1$8", "All Music", null), music);
		groups(new Node(this, m, "0$1$11", "Artists", null), music, f -> folder(f, 2, "Unknown artist"));
		groups(new Node(this, m, "0$1$12", "Albums", null), music, f -> folder(f, 1, "Unknown album"));
		items(new Node(this, p, "0$2$20", "All Pictures", null), pictures);
		Node dates = new Node(this, p, "0$2$23", "Dates", null);
		for (Map.Entry<String, List<File>> year : group(pictures, f -> date("yyyy", f)).entrySet()) {
			Node y = new Node(this, dates, dates.id + "$" + dates.children.size(), year.getKey(), null);
			items(new Node(this, y, y.id + "$0", "ALL", null), year.getValue());
			groups(y, year.getValue(), f -> date("MM", f));
		}
		groups(new Node(this, p, "0$2$24", "Folders", null), pictures, f -> folder(f, 1, "Pictures"));
		items(new Node(this, v, "0$3$27", "All Videos", null), videos);
		groups(new Node(this, v, "0$3$35", "Folders", null), videos, f -> folder(f, 1, "Videos"));
	}

	/** The media files below dir; a box's (not the phone's) users' Private folders at its top are not served. */
	private void collect(File dir, List<File> music, List<File> pictures, List<File> videos) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File c : children) {
			String type = type(mime(c.getName()));
			if (c.isDirectory()) {
				if (local || !roots.contains(dir) || !c.getName().equals("Private")) {
					collect(c, music, pictures, videos);
				}
			} else if (type != null) {
				(type.equals("Audio") ? music : type.equals("Image") ? pictures : videos).add(c);
			}
		}
	}

	private void items(Node parent, List<File> files) {
		for (File f : files) {
			String n = f.getName();
			new Node(this, parent, parent.id + "$" + parent.children.size(), n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n, f);
		}
	}

	private static Map<String, List<File>> group(List<File> files, Function<File, String> key) {
		Map<String, List<File>> groups = new TreeMap<>();
		for (File f : files) {
			groups.computeIfAbsent(key.apply(f), k -> new ArrayList<>()).add(f);
		}
		return groups;
	}

	private void groups(Node parent, List<File> files, Function<File, String> key) {
		for (Map.Entry<String, List<File>> g : group(files, key).entrySet()) {
			items(new Node(this, parent, parent.id + "$" + parent.children.size(), g.getKey(), null), g.getValue());
		}
	}

	/** The name of the folder `up` levels above the file, below a root, else the default. */
	private String folder(File f, int up, String def) {
		File d = f;
		for (int i = 0; i < up && d != null; i++) {
			d = d.getParentFile();
		}
		for (File r : roots) {
			if (d != null && d.toPath().startsWith(r.toPath()) && !d.equals(r)) {
				return d.getName();
			}
		}
		return def;
	}

	private static String date(String pattern, File f) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(f.lastModified()));
	}

	/** The file name's extension in lower case (the whole name when it has no dot). */
	static String extension(String fileName) {
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	static String mime(String fileName) {
		String ext = extension(fileName);
		String[] m = { "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav", "flac", "audio/x-flac", "aac", "audio/aac",
				"ogg", "application/ogg", "wma", "audio/x-ms-wma", "mp4", "video/mp4", "3gp", "video/3gpp",
				"avi", "video/x-msvideo", "mkv", "video/x-matroska", "mov", "video/quicktime", "wmv", "video/x-ms-wmv" };
		for (int i = 0; i < m.length; i += 2) {
			if (m[i].equals(ext)) {
				return m[i + 1];
			}
		}
		return "application/octet-stream";
	}

	/** The ObjectType of a MIME type, or null when it is no media. */
	static String type(String mime) {
		return mime.startsWith("audio/") || mime.equals("application/ogg") ? "Audio"
				: mime.startsWith("image/") ? "Image" : mime.startsWith("video/") ? "Video" : null;
	}

	String url(File f) {
		for (File r : roots) {
			if (f.toPath().startsWith(r.toPath())) {
				StringBuilder url = new StringBuilder(baseUrl);
				for (java.nio.file.Path part : r.toPath().relativize(f.toPath())) {
					url.append(url.charAt(url.length() - 1) == '/' ? "" : "/")
							.append(URLEncoder.encode(part.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
				}
				return url.toString();
			}
		}
		return null;
	}

	/** The first picture in or below the node, as album art. */
	private String art(Node n) {
		if (n.file != null) {
			return "Image".equals(type(mime(n.file.getName()))) ? url(n.file) : null;
		}
		for (Iterator<Node> it = n.children.iterator(); it.hasNext();) {
			String a = art(it.next());
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	private static void put(Map<String, List<String>> m, String key, Object value) {
		if (value != null) {
			m.computeIfAbsent(key, k -> new ArrayList<>()).add(value.toString());
		}
	}

	/** The metadata of a container or item, key to values by index. */
	Map<String, List<String>> metadata(Node n) {
		Map<String, List<String>> m = new LinkedHashMap<>();
		put(m, "Title", n.title);
		put(m, "Object@id", n.id);
		put(m, "Object@parentID", n.parent == null ? "-1" : n.parent.id);
		put(m, "nmc:bookmark", n.bookmark());
		if (n.file == null) {
			put(m, "ObjectType", "Directory");
			put(m, "ObjectClass", "object.container");
			put(m, "Object@childCount", n.children.size());
			put(m, "AlbumArtURI", art(n));
			put(m, "Artist", n.parent != null && n.parent.id.equals("0$1$12") ? folder(n.children.get(0).file, 2, "Unknown artist") : null);
			return m;
		}
		String mime = mime(n.file.getName());
		String type = type(mime);
		String url = url(n.file);
		put(m, "ObjectType", type);
		put(m, "MediaType", type);
		put(m, "ObjectClass", "object.item." + type.toLowerCase(Locale.US) + "Item");
		put(m, "pv:extension", extension(n.file.getName()));
		put(m, "Date", date("yyyy-MM-dd", n.file));
		if (type.equals("Audio")) {
			put(m, "Album", folder(n.file, 1, "Unknown album"));
			put(m, "Artist", folder(n.file, 2, "Unknown artist"));
		} else if (type.equals("Image")) {
			put(m, "AlbumArtURI", url);
		}
		put(m, "Resource@URI", url);
		put(m, "Resource@ProtocolInfo", "http-get:*:" + mime + ":*");
		put(m, "Resource@MIMEType", mime);
		put(m, "Resource@MediaType", type);
		put(m, "Resource@Size", n.file.length());
		put(m, "Resource@Resolution", type.equals("Image") ? resolution(n.file) : null);
		put(m, "Resource@Duration", type.equals("Image") ? null : duration(n.file));
		return m;
	}

	/** The device metadata of the server. */
	Map<String, List<String>> device() {
		Map<String, List<String>> m = new LinkedHashMap<>();
		put(m, "friendlyName", name);
		put(m, "Title", name);
		put(m, "UDN", udn);
		put(m, "manufacturer", manufacturer);
		put(m, "modelName", modelName);
		put(m, "modelNumber", Nmc.VERSION);
		put(m, "modelDescription", local ? "the phone's media server" : "media server");
		put(m, "baseURL", baseUrl);
		put(m, "isLocalDevice", local);
		put(m, "ObjectType", "Server");
		put(m, "ObjectClass", "server");
		put(m, "upnpVersion", "1.0");
		put(m, "dlnaVersion", "DMS-1.50");
		return m;
	}

	/** H:MM:SS.mmm of the file's length (nas.Media.millis), else null. */
	private static String duration(File f) {
		long ms = Media.millis(f);
		return ms <= 0 ? null : time(ms);
	}

	/** Milliseconds as H:MM:SS.mmm, the form of durations and positions. */
	static String time(long ms) {
		return String.format("%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	/** WxH of a picture, read from its header, or null when unknown. */
	private static String resolution(File f) {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				return reader.getWidth(0) + "x" + reader.getHeight(0);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/** The XML the native side gives for an object or a device: DIDL-Lite for objects. */
	static String xml(String root, Map<String, List<String>> m, boolean didl) {
		StringBuilder x = new StringBuilder();
		if (didl) {
			x.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
					+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:pv=\"http://www.pv.com/pvns/\">");
		}
		x.append('<').append(root);
		attr(x, "id", m.get("Object@id"), 0);
		attr(x, "parentID", m.get("Object@parentID"), 0);
		attr(x, "childCount", m.get("Object@childCount"), 0);
		x.append('>');
		List<String> res = m.get("Resource@URI");
		for (Map.Entry<String, List<String>> e : m.entrySet()) {
			String k = e.getKey();
			String el = k.equals("Title") ? "dc:title" : k.equals("ObjectClass") ? "upnp:class" : k.equals("Date") ? "dc:date"
					: k.equals("Album") ? "upnp:album" : k.equals("Artist") ? "upnp:artist" : k.equals("AlbumArtURI") ? "upnp:albumArtURI"
					: k.indexOf('@') < 0 && k.indexOf('.') < 0 || k.startsWith("pv:") ? k : null;
			for (int i = 0; el != null && i < e.getValue().size(); i++) {
				x.append('<').append(el).append('>').append(esc(e.getValue().get(i))).append("</").append(el).append('>');
			}
		}
		for (int i = 0; res != null && i < res.size(); i++) {
			x.append("<res");
			attr(x, "protocolInfo", m.get("Resource@ProtocolInfo"), i);
			attr(x, "size", m.get("Resource@Size"), i);
			attr(x, "resolution", m.get("Resource@Resolution"), i);
			attr(x, "duration", m.get("Resource@Duration"), i);
			x.append('>').append(esc(res.get(i))).append("</res>");
		}
		x.append("</").append(root).append('>');
		return didl ? x.append("</DIDL-Lite>").toString() : x.toString();
	}

	private static void attr(StringBuilder x, String name, List<String> values, int i) {
		if (values != null && i < values.size()) {
			x.append(' ').append(name).append("=\"").append(esc(values.get(i))).append('"');
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
