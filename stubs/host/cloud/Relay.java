// Stand-in for the vendor's P2P relay server (relay_config.ini), a cloud service that cannot be
// had here. On 127.0.0.1 it takes TCP connections that open with one line naming a relay token,
// "GET /pcget?relayToken=<T> HTTP/1.1" from the side that asks (the phone) or
// "GET /phoneget?relayToken=<T> HTTP/1.1" from the side that accepted (the box), pairs the two
// that name the same token and pipes bytes both ways until either side closes.
// Run: new Relay().start(port) (0: a free one); port() is the port to give as homecloud.relay.port.
// From a shell: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=cloud.Relay
// -Dexec.args=15282 (the port relay_config.ini names).
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Relay {

	private static final Pattern BIND = Pattern.compile("GET /(pcget|phoneget)\\?relayToken=(\\S+) HTTP/1\\.[01]");

	private final Map<String, Socket> waiting = new HashMap<>();
	private int pipes;
	private ServerSocket server;

	public synchronized Relay start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::accept);
		return this;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		System.out.println("relay on port " + new Relay().start(Integer.parseInt(args[0])).port());
		Thread.currentThread().join(); // serves until the process is stopped
	}

	public synchronized void stop() {
		try {
			server.close();
			for (Socket s : waiting.values()) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Pairs piping now. */
	public synchronized int pipes() {
		return pipes;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				daemon(() -> bind(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the bind line, byte by byte so that nothing after it is taken, and pairs by token. */
	private void bind(Socket s) {
		try {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			Matcher m = BIND.matcher(line.toString(StandardCharsets.US_ASCII.name()).trim());
			if (!m.matches()) {
				s.close();
				return;
			}
			String key = m.group(2);
			Socket peer;
			synchronized (this) {
				peer = waiting.remove(key);
				if (peer == null) {
					waiting.put(key, s);
					return;
				}
				pipes++;
			}
			daemon(() -> pipe(s, peer));
			pipe(peer, s);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void pipe(Socket from, Socket to) {
		byte[] buffer = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// either side closed
		}
		synchronized (this) {
			if (!to.isClosed()) {
				pipes--;
			}
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
