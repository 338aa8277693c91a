package com.lenovo.homecloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.FileListItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import nas.NasBox;

import pvnative.Nmc;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The NAS stand-in for a test: started in-process on free ports with a temp folder as its disk,
 * and the app's settings (homecloud.ssdp.port, soap.port, mouse.port, push.port and, through
 * Nmc.useNas, the media-control stand-in's server) pointed at it. As a rule,
 * {@code @Rule public final Box box = new Box("user.alice=secret,alice@example.org,user,1");}
 * starts it before each test and stops it after; the arguments are NasBox settings (its top
 * comment). {@code box.login(host, "alice", "secret")} then logs in the way a user does: the
 * device search finds the box, a tap on it opens the login screen, the user name and password
 * are typed, and the app's own login chain opens MainActivity, which it returns. start() and
 * stop() serve a box that a test starts by itself.
 */
public class Box extends ExternalResource {

	private final Properties settings = new Properties();
	public NasBox nas;
	private Host host;

	public Box(String... keyValues) {
		for (String kv : keyValues) {
			settings.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		for (String port : new String[] { "http.port", "webdav.port", "ssdp.port", "push.port", "mouse.port" }) {
			settings.putIfAbsent(port, "0");
		}
	}

	@Override
	protected void before() throws Exception {
		start();
	}

	/** Starts the box and points the app at it (a rule does this before each test). */
	public Box start() throws java.io.IOException {
		if (!settings.containsKey("disk")) {
			settings.setProperty("disk", Files.createTempDirectory("nasdisk").toString());
		}
		nas = new NasBox(settings).start();
		System.setProperty("homecloud.ssdp.port", String.valueOf(nas.ssdpPort()));
		System.setProperty("homecloud.soap.port", String.valueOf(nas.httpPort()));
		System.setProperty("homecloud.mouse.port", String.valueOf(nas.mousePort()));
		System.setProperty("homecloud.push.port", String.valueOf(nas.pushPort()));
		Nmc.useNas(nas);
		return this;
	}

	@Override
	protected void after() {
		stop();
	}

	/** Closes the app that the box was tapped in, then stops the box. */
	public void stop() {
		if (host != null) {
			host.close();
			host = null;
		}
		nas.stop();
		Nmc.reset();
		if (!nas.disk().exists()) {
			return;
		}
		try (Stream<java.nio.file.Path> files = Files.walk(nas.disk().toPath())) {
			files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Opens the device search, waits until the box is listed and taps it: the screen that opens, or the set-up question. */
	public Activity tapTheBox(Host host) {
		this.host = host;
		host.start(new Intent(RuntimeEnvironment.getApplication(), FindDeviceActivity.class));
		host.settleUntil(() -> host.find("device_gallery").getVisibility() == View.VISIBLE, 5000);
		host.tapItem("device_gallery", 0);
		return host.settleUntil(() -> !(host.top() instanceof FindDeviceActivity) || asks(), 10000);
	}

	private static boolean asks() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_button2) != null;
	}

	/** Taps the box and logs in on the login screen as the user: MainActivity, or the login screen with its message. */
	public Activity login(Host host, String user, String password) {
		tapTheBox(host);
		host.type("local_account", user);
		host.type("password_input", password);
		host.tap("login_button");
		return host.settleUntil(() -> host.top() instanceof MainActivity || ShadowToast.getLatestToast() != null, 10000);
	}

	/** The URL of a file on the box's disk as the box's media server hands it out. */
	public String mediaUrl(String path) {
		return "http://127.0.0.1:" + nas.httpPort() + "/media/" + path;
	}

	/** A silent WAV song of the length on the box's disk. */
	public void song(String path, int seconds) throws java.io.IOException {
		File f = new File(nas.disk(), path);
		f.getParentFile().mkdirs();
		byte[] pcm = new byte[8000 * seconds];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false),
				pcm.length), AudioFileFormat.Type.WAVE, f);
	}

	/** The box's last call (manager.operation and its arguments) that starts with the prefix, or null. */
	public String lastCall(String prefix) {
		List<String> calls = nas.calls();
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).startsWith(prefix)) {
				return calls.get(i);
			}
		}
		return null;
	}

	/** Logs in as the user and closes the first login's transfer settings: the main screen. */
	public MainActivity home(Host host, String user, String password) {
		if (!(login(host, user, password) instanceof MainActivity)) {
			throw new AssertionError(host.screen());
		}
		host.tap("dialog_button2");
		return (MainActivity) host.top();
	}

	/** Logs in as the user, closes the first login's transfer settings and taps the file-manager page's button. */
	public Activity openFiles(Host host, String user, String password, String button) {
		home(host, user, password);
		host.tap("data_manager");
		return host.tap(button);
	}

	/** The position of the row that shows the name in the file list with the id name, once it is listed. */
	public static int row(Host host, String list, String name) {
		for (long t = 0; t < 5000; t += 100) {
			Adapter adapter = ((AdapterView<?>) host.find(list)).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (name.equals(((FileListItem) adapter.getItem(i)).getFileName())) {
					return i;
				}
			}
			host.settle(100);
		}
		throw new AssertionError(name + " not listed: " + host.screen());
	}
}
