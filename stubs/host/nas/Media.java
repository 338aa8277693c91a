// Stand-in for the NAS box's media server index (the box's DLNA server, reached through
// mediamanager.mediaListGet): containers and items built from the files of the disk (Private aside), under
// the object ids the app browses (JsonKeys): all music 0$1$8, artists 0$1$11, albums 0$1$12, all
// pictures 0$2$20, picture dates 0$2$23 (years, each with ALL and then its months), picture
// folders 0$2$24, all videos 0$3$27, video folders 0$3$35. Artist and album come from the folders
// a track lies in; the length of a video from its MP4 movie header (metadata-extractor reads it).
package nas;

import com.drew.imaging.mp4.Mp4MetadataReader;
import com.drew.metadata.mp4.Mp4Directory;

import java.io.File;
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

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class Media {

	static class Node {
		String id, title;
		File file;
		String kind;
		final List<Node> children = new ArrayList<>();
	}

	private final NasBox box;
	private final Map<String, Node> nodes = new LinkedHashMap<>();

	Media(NasBox box) {
		this.box = box;
		List<File> music = new ArrayList<>();
		List<File> pictures = new ArrayList<>();
		List<File> videos = new ArrayList<>();
		scan(box.disk, music, pictures, videos);
		Node root = container(null, "0", "Media");
		Node m = container(root, "0$1", "Music");
		Node p = container(root, "0$2", "Pictures");
		Node v = container(root, "0$3", "Videos");
		items(container(m, "0$1$8", "All Music"), music, "M");
		groups(container(m, "0$1$11", "Artists"), music, "M", f -> folder(f, 2, "Unknown artist"));
		groups(container(m, "0$1$12", "Albums"), music, "M", f -> folder(f, 1, "Unknown album"));
		items(container(p, "0$2$20", "All Pictures"), pictures, "P");
		Node dates = container(p, "0$2$23", "Dates");
		Map<String, List<File>> years = group(pictures, f -> date("yyyy", f));
		for (Map.Entry<String, List<File>> year : years.entrySet()) {
			Node y = container(dates, childId(dates, year.getKey()), year.getKey());
			items(container(y, childId(y, "ALL"), "ALL"), year.getValue(), "P");
			groups(y, year.getValue(), "P", f -> date("MM", f));
		}
		groups(container(p, "0$2$24", "Folders"), pictures, "P", f -> folder(f, 1, "Pictures"));
		items(container(v, "0$3$27", "All Videos"), videos, "V");
		groups(container(v, "0$3$35", "Folders"), videos, "V", f -> folder(f, 1, "Videos"));
	}

	private void scan(File dir, List<File> music, List<File> pictures, List<File> videos) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File c : children) {
			if (c.isDirectory()) {
				if (!(dir.equals(box.disk) && c.getName().equals("Private"))) {
					scan(c, music, pictures, videos);
				}
				continue;
			}
			String mime = NasBox.mime(c.getName());
			if (mime.startsWith("audio/") || mime.equals("application/ogg")) {
				music.add(c);
			} else if (mime.startsWith("image/")) {
				pictures.add(c);
			} else if (mime.startsWith("video/")) {
				videos.add(c);
			}
		}
	}

	private Node container(Node parent, String id, String title) {
		Node n = new Node();
		n.id = id;
		n.title = title;
		if (parent != null) {
			parent.children.add(n);
		}
		nodes.put(id, n);
		return n;
	}

	private void items(Node parent, List<File> files, String kind) {
		for (File f : files) {
			Node n = container(parent, childId(parent, f.getPath()), title(f));
			n.file = f;
			n.kind = kind;
		}
	}

	/**
	 * The id of the parent's child with the key: numbered in the order first seen and kept while the
	 * box runs, as a media server's database keeps them, so that a deletion moves no other id.
	 */
	private String childId(Node parent, String key) {
		synchronized (box.mediaIds) {
			Map<String, Integer> ids = box.mediaIds.computeIfAbsent(parent.id, k -> new HashMap<>());
			return parent.id + "$" + ids.computeIfAbsent(key, k -> ids.size());
		}
	}

	interface Key {
		String of(File f);
	}

	private static Map<String, List<File>> group(List<File> files, Key key) {
		Map<String, List<File>> groups = new TreeMap<>();
		for (File f : files) {
			groups.computeIfAbsent(key.of(f), k -> new ArrayList<>()).add(f);
		}
		return groups;
	}

	private void groups(Node parent, List<File> files, String kind, Key key) {
		for (Map.Entry<String, List<File>> g : group(files, key).entrySet()) {
			items(container(parent, childId(parent, g.getKey()), g.getKey()), g.getValue(), kind);
		}
	}

	/** The name of the folder `up` levels above the file, inside the disk, else the default. */
	private String folder(File f, int up, String def) {
		File d = f;
		for (int i = 0; i < up; i++) {
			d = d.getParentFile();
		}
		return d == null || !d.toPath().startsWith(box.disk.toPath()) || d.equals(box.disk) ? def : d.getName();
	}

	private static String date(String pattern, File f) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(f.lastModified()));
	}

	private static String title(File f) {
		String name = f.getName();
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** The JSON the app's JsonParser reads for one container, or null for an unknown id. */
	String list(String bookmark, String host) {
		Node c = nodes.get(objectId(bookmark));
		if (c == null || c.file != null) {
			return null;
		}
		List<String> contents = new ArrayList<>();
		for (Node n : c.children) {
			contents.add(n.file == null ? containerJson(n, host) : itemJson(n, host));
		}
		return Soap.obj("containerTitle", c.title, "objId", c.id, "containerContents", Soap.raw(Soap.arr(contents)));
	}

	/** The box path of an item's file, as the file manager names it. */
	String physicalPath(String bookmark) {
		Node n = nodes.get(objectId(bookmark));
		if (n == null || n.file == null) {
			return null;
		}
		return box.disk.toPath().relativize(n.file.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** A bookmark may carry the server's UDN before a comma; the object id is the rest. */
	private static String objectId(String bookmark) {
		return bookmark.substring(bookmark.indexOf(',') + 1).trim();
	}

	private String link(File f, String host) {
		String rel = box.disk.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
		return "http://" + host + "/media/" + Transfers.encode(rel);
	}

	private String containerJson(Node n, String host) {
		return Soap.obj("title", n.title, "objId", n.id, "childCount", String.valueOf(n.children.size()), "thumbnail",
				thumbnail(n, host), "album", n.title);
	}

	private String thumbnail(Node n, String host) {
		if (n.file != null) {
			return "P".equals(n.kind) ? link(n.file, host) : "";
		}
		for (Iterator<Node> it = n.children.iterator(); it.hasNext();) {
			String t = thumbnail(it.next(), host);
			if (!t.isEmpty()) {
				return t;
			}
		}
		return "";
	}

	private String itemJson(Node n, String host) {
		File f = n.file;
		return Soap.obj("title", n.title, "objId", n.id, "objType", n.kind, "link", link(f, host),
				"thumbnail", thumbnail(n, host), "mime", NasBox.mime(f.getName()), "contentsize", f.length(),
				"duration", duration(f), "album", folder(f, 1, "Unknown album"), "artist", folder(f, 2, "Unknown artist"),
				"date", date("yyyy-MM-dd", f), "resolution", resolution(f));
	}

	/** HH:MM:SS of the file's length (millis), 00:00:00 when unknown. */
	private static String duration(File f) {
		long seconds = millis(f) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** The length in ms of a sound file the JDK reads (WAV, AIFF, AU) or of an MP4 video, else 0. */
	public static long millis(File f) {
		try {
			if (NasBox.mime(f.getName()).startsWith("video/")) {
				return (long) (Mp4MetadataReader.readMetadata(f).getFirstDirectoryOfType(Mp4Directory.class)
						.getRational(Mp4Directory.TAG_DURATION_SECONDS).doubleValue() * 1000);
			}
			AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
			return format.getFrameLength() <= 0 ? 0 : (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
		} catch (Exception e) {
			return 0;
		}
	}

	/** WxH of a picture, read from its header, or "" when unknown. */
	private static String resolution(File f) {
		if (!NasBox.mime(f.getName()).startsWith("image/")) {
			return "";
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				String wh = reader.getWidth(0) + "x" + reader.getHeight(0);
				reader.dispose();
				return wh;
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
}
