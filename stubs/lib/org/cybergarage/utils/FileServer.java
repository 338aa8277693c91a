/*
 * Stand-in for cybergarage's FileServer (no package registry serves cybergarage): a local HTTP
 * server on nanohttpd that hands the box's files to a media player. A GET of /smb=<host>/<path>
 * (URL-encoded) is answered with the bytes of that file, read from the box's web server at
 * http://<host>:<port>/<path> (port: SoapClient's HTTP port, where the app's SOAP goes too: the
 * box's web port on the LAN, the relay's local port away from home); the original reads the box's
 * SMB share, which cannot be had here. A Range header is passed on, so players can seek. The
 * server listens on 127.0.0.1, on a free port that it writes into FileUtil.
 */
package org.cybergarage.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cybergarage.http.HTTPServerList;

import com.lenovo.homecloud.network.SoapClient;

import fi.iki.elonen.NanoHTTPD;

public class FileServer extends Thread {
	private final HTTPServerList httpServerList = new HTTPServerList();

	public HTTPServerList getHttpServerList() {
		return httpServerList;
	}

	@Override
	public void run() {
		Server server = new Server();
		try {
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		httpServerList.add(server);
		FileUtil.ip = "127.0.0.1";
		FileUtil.port = server.getListeningPort();
	}

	private static class Server extends NanoHTTPD {

		Server() {
			super("127.0.0.1", 0);
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();
			if (session.getMethod() != Method.GET || !uri.startsWith("/smb=") || uri.indexOf('/', 5) < 0)
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			String target = uri.substring(5);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://" + encodePath(target))
						.openConnection();
				String range = session.getHeaders().get("range");
				if (range != null)
					connection.setRequestProperty("Range", range);
				int status = connection.getResponseCode();
				if (status != 200 && status != 206) {
					connection.disconnect();
					return newFixedLengthResponse(status == 416 ? Response.Status.RANGE_NOT_SATISFIABLE
							: Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
				}
				InputStream in = connection.getInputStream();
				long length = connection.getContentLength();
				Response.Status ok = status == 206 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK;
				String mime = getMimeTypeForFile(target);
				Response response = length >= 0 ? newFixedLengthResponse(ok, mime, in, length)
						: newChunkedResponse(ok, mime, in);
				if (connection.getHeaderField("Content-Range") != null)
					response.addHeader("Content-Range", connection.getHeaderField("Content-Range"));
				response.addHeader("Accept-Ranges", "bytes");
				return response;
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
			}
		}

		/** host/a b/c.mp3 -> host/a%20b/c.mp3 */
		private static String encodePath(String target) throws IOException {
			StringBuilder url = new StringBuilder();
			String[] parts = target.split("/", -1);
			url.append(parts[0]).append(':').append(SoapClient.getHttpPort());
			for (int i = 1; i < parts.length; i++)
				url.append('/').append(URLEncoder.encode(parts[i], "UTF-8").replace("+", "%20"));
			return url.toString();
		}
	}
}
