// The NAS stand-in's remote access (part of the stand-in NAS box, a device): given meplus.web,
// it uploads the box's profile to the device-profile API (meplus.web, with its token meplus.token),
// logs in to the XMPP server (prosody, 127.0.0.1:15222, domain meplus) as the account it is bound to
// (lenovo.id) with its id as resource, once the account cloud has made that login (a phone of the
// account signed in) and with the password it recorded, and keeps the body of every chat message
// that reaches it.
// A P2P "init" (from the app's relay servers) makes it join the relay the message names with
// "GET /phoneget?relayToken=<T>", pipe that to its own port for the target port (80, and 9000
// of its media server: its HTTP port), and answer "accept". The pipe ends when either side closes.
package nas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lenovo.lsf.account.LenovoIDSdkInnerService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

class Remote {

	private final NasBox box;
	private final String account;
	private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	private XMPPConnection xmpp;
	private volatile boolean stopped;

	Remote(NasBox box) {
		this.box = box;
		account = box.lenovoId.replace("@", "\\40");
	}

	Remote start() throws IOException {
		upload();
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 15222, "meplus");
		cc.setSASLAuthenticationEnabled(false);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setDebuggerEnabled(false);
		cc.setReconnectionAllowed(false);
		xmpp = new XMPPConnection(cc);
		xmpp.addPacketListener(this::receive, new MessageTypeFilter(Message.Type.chat));
		NasBox.daemon(this::login);
		return this;
	}

	/** Tries every 200 ms until it is logged in with the password of the cloud's record. */
	private void login() {
		while (!stopped && !xmpp.isAuthenticated()) {
			try {
				String password = LenovoIDSdkInnerService.xmppPassword(box.lenovoId);
				if (password != null) {
					xmpp.connect();
					xmpp.login(account, password, box.deviceId());
				}
			} catch (XMPPException e) {
				xmpp.disconnect(); // the server is not there yet, or no longer knows the login
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void stop() {
		stopped = true;
		xmpp.disconnect();
	}

	List<String> messages() {
		return new ArrayList<>(messages);
	}

	/** The box's profile, as a device uploads it when it signs in. */
	private void upload() throws IOException {
		JSONObject content = new JSONObject();
		try {
			content.put("device_id", box.deviceId()).put("device_alias", box.name).put("device_type", "hcc")
					.put("device_model", "NAS").put("lenovo_id", account).put("device_ip", box.host())
					.put("protocol_version", "2");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		String form = "deviceID=" + enc(box.deviceId()) + "&token=" + enc(box.get("meplus.token", ""))
				+ "&content=" + enc(content.toString());
		HttpURLConnection c = (HttpURLConnection) new URL(box.get("meplus.web", "") + "/device/profile/?_method=put")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!answer.contains("\"error_code\":0")) {
			throw new IOException("profile upload refused: " + answer);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A chat message: {"client_name","service_name","hash_code","body"}, body a JSON object or text. */
	private void receive(Packet packet) {
		Message message = (Message) packet;
		if (message.getBody() == null) {
			return;
		}
		messages.add(message.getBody());
		try {
			JSONObject envelope = new JSONObject(message.getBody());
			Object body = envelope.opt("body");
			JSONObject p2p = body instanceof JSONObject ? (JSONObject) body : new JSONObject(String.valueOf(body));
			if ("init".equals(p2p.optString("action"))) {
				NasBox.daemon(() -> accept(message.getFrom(), envelope, p2p));
			}
		} catch (JSONException e) {
			// a message that is no P2P request: kept only
		}
	}

	private void accept(String from, JSONObject envelope, JSONObject init) {
		int target = init.optInt("targetPort");
		int port = target == 80 || target == 9000 ? box.httpPort() : -1;
		try {
			if (port < 0) {
				throw new IOException("no service on port " + target);
			}
			Socket relay = new Socket(init.getString("relayIp"), init.getInt("relayPort"));
			relay.getOutputStream().write(("GET /phoneget?relayToken=" + init.getString("relayToken")
					+ " HTTP/1.1\r\n").getBytes(StandardCharsets.US_ASCII));
			Socket local = new Socket(box.host(), port);
			NasBox.daemon(() -> pipe(relay, local));
			NasBox.daemon(() -> pipe(local, relay));
			JSONObject answer = new JSONObject().put("action", "accept").put("fromsid", box.deviceId() + "_" + init.getString("fromsid"))
					.put("tosid", init.getString("fromsid")).put("targetPort", target);
			envelope.put("body", answer);
			Message reply = new Message(from, Message.Type.chat);
			reply.setBody(envelope.toString());
			xmpp.sendPacket(reply);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	private static void pipe(Socket from, Socket to) {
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
		try {
			from.close();
			to.close();
		} catch (IOException ignored) {
		}
	}
}
