/*
 * Drives the app end to end against servers started on loopback. Setup starts the profile server
 * and the relay, points the app at them through system properties, signs the user in, and starts a
 * box owned by that same account whose Photos folder holds one 40×30 PNG. Each test first opens
 * the device search and waits for the box's name before acting. Teardown finishes every activity
 * on the host's stack before it stops the box, relay and profile server, so the app's own closing
 * steps still find its peers running.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import cloud.DeviceProfiles;
import cloud.Relay;

import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.lsf.account.LenovoIDSdkInnerDataCatche;
import com.lenovo.lsf.account.LenovoIDSdkInnerService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import javax.imageio.ImageIO;

import nas.NasBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reaching the box from outside the LAN: prosody on loopback (.ci/run starts it) as the XMPP
 * server, the device-profile API and the relay as stand-ins, the NAS stand-in as the user's box.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	/** A new account each time: prosody keeps the accounts made while it runs. */
	private final String account = "ann" + System.nanoTime() + "@mail.example";
	private DeviceProfiles profiles;
	private Relay relay;
	private NasBox nas;

	@Before
	public void signedInWithTheBoxOnline() throws Exception {
		// The servers start before the properties are set because the properties carry the base
		// address and port that the started instances report.
		profiles = new DeviceProfiles().start(0);
		relay = new Relay().start(0);
		System.setProperty("homecloud.web.meplus_web", profiles.base());
		System.setProperty("homecloud.relay.port", String.valueOf(relay.port()));
		// System properties outlive a single test in the same JVM, so any SSDP port an earlier
		// test set is cleared here.
		System.clearProperty("homecloud.ssdp.port");
		// commit, unlike apply, writes synchronously, so the stored password entry for this
		// account is in place when loginUser runs on the next line.
		app.getSharedPreferences("lenovoid_service", Context.MODE_PRIVATE).edit()
				.putString("password." + account, "pw").commit();
		LenovoIDSdkInnerService.loginUser(app, account, "pw", true, true, "account-realm.example");
		LenovoIDSdkInnerDataCatche.setCommenData(app, "UserName", account);
		Properties box = new Properties();
		box.setProperty("disk", new File(app.getCacheDir(), "nasdisk").getPath()); // a folder Robolectric removes
		// Each of the box's five ports is set to 0 rather than to a fixed number; no test here
		// reads them back from the box.
		for (String port : new String[] { "http.port", "webdav.port", "ssdp.port", "push.port", "mouse.port" }) {
			box.setProperty(port, "0");
		}
		box.setProperty("name", "Den Box");
		box.setProperty("id", "d3nb0x");
		// The box names the signed-in account and the same profile server base as the app, which
		// ties it to this user.
		box.setProperty("lenovo.id", account);
		box.setProperty("meplus.web", profiles.base());
		box.setProperty("meplus.token", "box-token");
		new File(box.getProperty("disk"), "Photos").mkdirs();
		// The image is 40 pixels wide, so thumbnailWidth returning 40 later shows the thumbnail
		// was read from this file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(box.getProperty("disk"), "Photos/a.png"));
		nas = new NasBox(box).start();
	}

	@After
	public void stop() {
		// the user leaves the app, which ends what it started
		while (host.top() != null) {
			host.top().finish();
			host.settle(100);
		}
		// The peers stop only after every activity is gone, so whatever the app does on closing
		// can still reach them.
		nas.stop();
		relay.stop();
		profiles.stop();
	}

	/** The device search, until the user's box shows in it. */
	private void openTheDeviceSearch() {
		host.start(new Intent(app, FindDeviceActivity.class));
		// Later taps on row 0 of the device list rely on the box having been listed within this
		// 10000 ms wait.
		host.settleUntil(() -> host.screen().contains("Den Box"), 10000);
	}

	/** The width of the picture that the first album's thumbnail shows, or -1. */
	private int thumbnailWidth() {
		ViewGroup grid = (ViewGroup) host.find("picture_grid");
		// An empty grid gives a null drawable, and a drawable that is not a bitmap also yields -1,
		// so a wait for 40 keeps polling instead of throwing.
		Drawable d = grid.getChildCount() == 0 ? null : ((ImageView) grid.getChildAt(0).findViewById(R.id.photo_thumbnail)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static boolean listening(int port) {
		// A TCP connect that succeeds means something still listens on the port; any IOException,
		// such as a refused connection, counts as closed.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void theSignedInUsersBoxIsListedWhileOnline() {
		openTheDeviceSearch();
		assertTrue(host.screen().contains("Den Box"));
		// With the search still open, stopping the box must drop it from the list within 3000 ms.
		nas.stop();
		host.settleUntil(() -> !host.screen().contains("Den Box"), 3000);
		assertFalse(host.screen().contains("Den Box"));
		// neither a refresh nor a new start lists it again
		host.tap("find_device_refresh");
		host.settle(3000);
		assertFalse(host.screen().contains("Den Box"));
		host.close();
		host.start(new Intent(app, FindDeviceActivity.class));
		host.settle(3000);
		assertFalse(host.screen().contains("Den Box"));
	}

	@Test
	public void tappingTheRemoteBoxLogsInThroughTheRelayThatCarriesFilesAndThumbnailsUntilQuitting() {
		openTheDeviceSearch();
		host.tapItem("device_gallery", 0);
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginLocalActivity, 5000) instanceof LoginLocalActivity);
		host.type("local_account", "admin");
		host.type("password_input", "admin");
		host.tap("login_button");
		assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 5000) instanceof MainActivity);
		assertTrue(nas.calls().contains("securitymanager.userLogin username=admin password=admin"));
		assertTrue(relay.pipes() > 0);
		// The app's HTTP port is saved while logged in, because after quitting the test checks
		// that nothing listens on it any more.
		int port = SoapClient.getHttpPort();
		host.tap("dialog_button2"); // the first login's transfer settings
		host.tap("data_manager");
		host.tap("public_file_btn");
		host.settleUntil(() -> host.screen().contains("Photos"), 5000);
		assertTrue(host.screen().contains("Photos"));
		host.tap("left_button");
		host.tap("picture_cover");
		host.settleUntil(() -> thumbnailWidth() == 40, 5000);
		assertEquals(40, thumbnailWidth());
		host.tap("left_button");

		// Back from the main screen followed by dialog_button2 quits; within 3000 ms the relay
		// must hold no pipes and the saved port must be closed.
		host.top().onBackPressed();
		host.settle(200);
		host.tap("dialog_button2");
		host.settleUntil(() -> relay.pipes() == 0 && !listening(port), 3000);
		assertEquals(0, relay.pipes());
		assertFalse(listening(port));
	}

	@Test
	public void aMessageReachesTheBox() {
		openTheDeviceSearch();
		// sendMessage must report success at once, and the box's received messages must then hold
		// the JSON envelope with service "message" and body "reboot".
		assertTrue(((BeaconApplication) app).sendMessage(nas.deviceId(), "reboot"));
		host.settleUntil(() -> !nas.messages().isEmpty(), 2000);
		assertTrue(nas.messages().toString().contains("{\"service\":\"message\",\"body\":\"reboot\"}"));
	}

	@Test
	public void afterARefreshTheRelayStillReachesTheBox() {
		openTheDeviceSearch();
		// After a refresh the box must be listed again, and tapping it must still reach the login
		// screen.
		host.tap("find_device_refresh");
		host.settleUntil(() -> host.screen().contains("Den Box"), 10000);
		host.tapItem("device_gallery", 0);
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginLocalActivity, 5000) instanceof LoginLocalActivity);
	}
}
