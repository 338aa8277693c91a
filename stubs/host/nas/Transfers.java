// Stand-in for the NAS box's HTTP file endpoints and WebDAV server, on the same disk as the SOAP
// service:
//   GET  /wsc/filedownload.php?access_id&filepath&offset&size   the bytes (size 0: to the end;
//        a Range header gives 206), with Content-Length; errors: 403/404/416 with "9999"/"9998"/"9997"
//   POST /wsc/fileupload.php?access_id&filepath&offset&finish   raw bytes of one chunk;
//        replies "0000:<bytes written>" or 9995/9997-9999, as SOAP fileUpload does
//   GET  /media/<path on the disk>          the media server's links (no login, as DLNA; Private aside)
//   GET  /desc.xml                          the device description that SSDP's LOCATION names
//   GET  /<box path>                        a file, public or private (the proxy FileServer fetches these)
//   WebDAV (own port, Basic auth with the box's accounts): GET, PUT, LOCK, UNLOCK
package nas;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.UUID;

class Transfers {

	private final NasBox box;

	Transfers(NasBox box) {
		this.box = box;
	}

	/** URL-encodes a path, keeping its slashes. */
	static String encode(String path) {
		return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
	}

	private static void text(HttpExchange ex, int status, String body) throws IOException {
		Soap.reply(ex, status, "text/plain; charset=utf-8", body);
	}

	/** Sends length bytes of f from offset, or the Range the request asks for (206). */
	private void serve(HttpExchange ex, File f, long offset, long length) throws IOException {
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			try {
				long from = r[0].isEmpty() ? Math.max(0, f.length() - Long.parseLong(r[1].trim())) : Long.parseLong(r[0].trim());
				long to = r[0].isEmpty() || r.length < 2 || r[1].trim().isEmpty() ? f.length() - 1
						: Math.min(Long.parseLong(r[1].trim()), f.length() - 1);
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length());
					text(ex, 416, "9997");
					return;
				}
				offset = from;
				length = to - from + 1;
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.length());
			} catch (NumberFormatException e) {
				text(ex, 416, "9997");
				return;
			}
		}
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", NasBox.mime(f.getName()));
		h.set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = ex.getResponseBody(); RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(offset);
			byte[] buffer = new byte[box.rate > 0 ? 16 * 1024 : 64 * 1024];
			for (long left = length; left > 0;) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
				if (box.rate > 0) {
					out.flush();
					try {
						Thread.sleep(n * 1000L / box.rate);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	static long number(String s, long def) {
		try {
			return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	void download(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String user = box.sessionUser(Soap.query(q, "access_id"));
		File f = box.resolve(Soap.query(q, "filepath"), user);
		if (f == null) {
			text(ex, 403, "9999");
			return;
		}
		if (!f.isFile()) {
			text(ex, 404, "9998");
			return;
		}
		long offset = number(Soap.query(q, "offset"), 0);
		long size = number(Soap.query(q, "size"), 0);
		if (offset < 0 || offset > f.length() || size < 0) {
			text(ex, 416, "9997");
			return;
		}
		serve(ex, f, offset, size == 0 ? f.length() - offset : Math.min(size, f.length() - offset));
	}

	void upload(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		byte[] data;
		try (InputStream in = ex.getRequestBody()) {
			data = in.readAllBytes();
		}
		if (!ex.getRequestMethod().equals("POST")) {
			text(ex, 405, "9999");
			return;
		}
		String user = box.sessionUser(Soap.query(q, "access_id"));
		String reply;
		synchronized (box) {
			reply = user == null ? "9999" : Soap.write(box, Soap.query(q, "filepath"), user, number(Soap.query(q, "offset"), 0), data);
		}
		text(ex, 200, reply);
	}

	void media(HttpExchange ex) throws IOException {
		String rel = NasBox.norm(ex.getRequestURI().getPath().substring("/media/".length()));
		File f = rel == null ? null : new File(box.disk, rel);
		if (f == null || !f.isFile() || rel.startsWith("Private/")) {
			text(ex, 404, "");
			return;
		}
		serve(ex, f, 0, f.length());
	}

	/** GET /<box path> of a file, as the phone's local media proxy fetches it. */
	void publicFile(HttpExchange ex) throws IOException {
		String p = NasBox.norm(ex.getRequestURI().getPath());
		// private files too: the proxy asks with no account, as the app gives it none
		File f = p == null || p.isEmpty() ? null : p.startsWith("Private/") ? new File(box.disk, p) : box.resolve(p, "");
		if (f == null || !f.isFile() || !ex.getRequestMethod().equals("GET")) {
			text(ex, 404, "");
			return;
		}
		serve(ex, f, 0, f.length());
	}

	void description(HttpExchange ex) throws IOException {
		Soap.reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><friendlyName>" + Soap.xml(box.name)
				+ "</friendlyName><me_dev_id>" + Soap.xml(box.deviceId) + "</me_dev_id></device></root>");
	}

	// ---------------------------------------------------------------- WebDAV

	/** The account that the Basic credentials name, if they are right and it is active. */
	private String davUser(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		synchronized (box) {
			NasBox.User u = box.users.get(up[0]);
			return u != null && up.length == 2 && u.password.equals(up[1]) && "1".equals(u.active) ? u.name : null;
		}
	}

	void webdav(HttpExchange ex) throws IOException {
		String user = davUser(ex);
		if (user == null) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + box.name + "\"");
			text(ex, 401, "");
			return;
		}
		File f = box.resolve(ex.getRequestURI().getPath(), user);
		if (f == null) {
			text(ex, 403, "");
			return;
		}
		String key = f.getAbsolutePath();
		switch (ex.getRequestMethod()) {
			case "GET":
				if (!f.isFile()) {
					text(ex, 404, "");
					return;
				}
				serve(ex, f, 0, f.length());
				return;
			case "PUT":
				put(ex, f);
				return;
			case "LOCK": {
				String token;
				synchronized (box) {
					if (box.locks.containsKey(key)) {
						text(ex, 423, "");
						return;
					}
					if (!f.getParentFile().isDirectory()) {
						text(ex, 409, "");
						return;
					}
					if (!f.exists()) {
						f.createNewFile();
					}
					token = "opaquelocktoken:" + UUID.randomUUID();
					box.locks.put(key, token);
				}
				ex.getResponseHeaders().set("Lock-Token", "<" + token + ">");
				text(ex, 200, "");
				return;
			}
			case "UNLOCK": {
				String token = ex.getRequestHeaders().getFirst("Lock-Token");
				token = token == null ? "" : token.trim().replaceAll("^<|>$", "");
				synchronized (box) {
					if (!token.equals(box.locks.get(key))) {
						text(ex, 409, "");
						return;
					}
					box.locks.remove(key);
				}
				text(ex, 204, "");
				return;
			}
			default:
				text(ex, 405, "");
		}
	}

	private void put(HttpExchange ex, File f) throws IOException {
		if (f.isDirectory()) {
			text(ex, 403, "");
			return;
		}
		if (box.locks.containsKey(f.getAbsolutePath())) {
			text(ex, 423, "");
			return;
		}
		if (!f.getParentFile().isDirectory()) {
			text(ex, 409, "");
			return;
		}
		boolean existed = f.exists();
		File part = new File(f.getParentFile(), "." + f.getName() + ".part");
		try (InputStream in = ex.getRequestBody()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.move(part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		text(ex, existed ? 204 : 201, "");
	}
}
