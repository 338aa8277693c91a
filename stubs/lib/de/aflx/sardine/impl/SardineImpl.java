/*
 * Stand-in for de.aflx.sardine's client (see Sardine): each call is one HTTP/1.1 request on its
 * own plain or TLS socket, with preemptive Basic credentials. A status other than 2xx throws.
 */
package de.aflx.sardine.impl;

import android.util.Base64;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.impl.io.ConsumingInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class SardineImpl implements Sardine {
	private final String authorization;

	public SardineImpl(String username, String password) {
		authorization = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	@Override
	public ConsumingInputStream get(String url) throws IOException {
		return execute("GET", url, "", null, null);
	}

	@Override
	public void put(String url, InputStream dataStream) throws IOException {
		// The whole stream is buffered in memory so Content-Length can be sent up front, whereas
		// the library streams the upload to the server.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = dataStream.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		execute("PUT", url, "", body.toByteArray(), null).close();
	}

	@Override
	public String lock(String url) throws IOException {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/>"
				+ "</D:lockscope><D:locktype><D:write/></D:locktype></D:lockinfo>";
		Map<String, String> headers = new HashMap<String, String>();
		execute("LOCK", url, "Depth: 0\r\nTimeout: Infinite\r\nContent-Type: text/xml; charset=utf-8\r\n",
				body.getBytes("UTF-8"), headers).close();
		String token = headers.get("lock-token");
		if (token == null) {
			throw new IOException("LOCK " + url + ": no Lock-Token");
		}
		return token.trim().replaceAll("^<|>$", "");
	}

	@Override
	public void unlock(String url, String token) throws IOException {
		execute("UNLOCK", url, "Lock-Token: <" + token + ">\r\n", null, null).close();
	}

	/** Sends the request and returns the reply's body; the reply's headers go into headers. */
	private ConsumingInputStream execute(String method, String url, String extraHeaders, byte[] body,
			Map<String, String> headers) throws IOException {
		URL u = new URL(url);
		int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
		Socket socket = "https".equals(u.getProtocol())
				? SSLSocketFactory.getDefault().createSocket(u.getHost(), port) : new Socket(u.getHost(), port);
		try {
			socket.setSoTimeout(60000);
			String request = method + " " + (u.getFile().isEmpty() ? "/" : u.getFile()) + " HTTP/1.1\r\nHost: "
					+ u.getHost() + ":" + port + "\r\nAuthorization: " + authorization + "\r\nConnection: close\r\n"
					+ "Content-Length: " + (body == null ? 0 : body.length) + "\r\n" + extraHeaders + "\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			if (body != null) {
				out.write(body);
			}
			out.flush();
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String status = ConsumingInputStream.readLine(in);
			String[] parts = status.split(" ");
			int code = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			long length = -1;
			boolean chunked = false;
			for (String line; !(line = ConsumingInputStream.readLine(in)).isEmpty();) {
				int colon = line.indexOf(':');
				String name = line.substring(0, Math.max(colon, 0)).trim().toLowerCase();
				String value = line.substring(colon + 1).trim();
				if (headers != null) {
					headers.put(name, value);
				}
				if (name.equals("content-length")) {
					length = Long.parseLong(value);
				} else if (name.equals("transfer-encoding")) {
					chunked = value.equalsIgnoreCase("chunked");
				}
			}
			ConsumingInputStream reply = new ConsumingInputStream(socket, in, length, chunked);
			// A redirect (3xx) also throws here, since this stub never follows it, whereas the
			// library's HTTP client follows redirects.
			if (code / 100 != 2) {
				reply.close();
				throw new IOException(method + " " + url + ": " + status);
			}
			return reply;
		} catch (IOException e) {
			socket.close();
			throw e;
		} catch (RuntimeException e) {
			socket.close();
			throw new IOException(method + " " + url + ": " + e);
		}
	}
}
