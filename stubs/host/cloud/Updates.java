// Stand-in for the vendor's app-update service, a cloud service that cannot be had here. On
// 127.0.0.1 it offers the version code and the package file it is given:
//   GET /update            two lines: the version code, and the URL of the package
//   GET /<package's name>  the package file
// Run: new Updates(versionCode, file).start(0); host() is the address to give as homecloud.update.host.
// Or: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=cloud.Updates -Dexec.args="<version code> <package file> [port]"
// (it prints its address and serves until the process is stopped).
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Updates {

	private final int version;
	private final File apk;
	private HttpServer http;

	public Updates(int version, File apk) {
		this.version = version;
		this.apk = apk;
	}

	public Updates start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** 127.0.0.1:<port>, as homecloud.update.host names the service. */
	public String host() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/update")) {
			body = (version + "\nhttp://" + host() + "/" + apk.getName() + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/" + apk.getName())) {
			body = Files.readAllBytes(apk.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Updates updates = new Updates(Integer.parseInt(args[0]), new File(args[1]))
				.start(args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("update service on " + updates.host() + ": version " + updates.version + ", " + updates.apk);
		Thread.currentThread().join(); // serves until the process is stopped
	}
}
