package com.lenovo.homecloud.browse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lenovo.homecloud.Box;
import com.lenovo.homecloud.Host;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.WellKnownBookmark;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaContainerMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.Metadata;
import com.pv.wifi.PVWifiManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import pvnative.Nmc;

@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	private final Host host = new Host().licensed(); // the phone on the LAN's Wi-Fi, media control installed earlier
	private final Context app = RuntimeEnvironment.getApplication();
	private final byte[] song = "ID3 a song".getBytes();
	private Box box;
	private RendererManager manager;

	/** A screen that lists what a selector finds. */
	static class Screen extends ContextWrapper implements ListUpdateListener {
		volatile List<?> list;

		Screen(Context base) {
			super(base);
		}

		@Override
		public void onListUpdated(List<?> list) {
			this.list = list;
		}
	}

	/** The NAS stand-in with a song, a picture and a video on its disk, and NMC started by the app. */
	private void startWithNas() throws Exception {
		SessionState.setCurrentDeviceId(null); // the phone has logged in to no box (an earlier test may have)
		File root = disk.getRoot();
		Files.createDirectories(new File(root, "Music/Artist A/Album B").toPath());
		Files.write(new File(root, "Music/Artist A/Album B/song.mp3").toPath(), song);
		new File(root, "Pictures/Holiday").mkdirs();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "Pictures/Holiday/beach.jpg"));
		new File(root, "Videos").mkdirs();
		Files.write(new File(root, "Videos/clip.mp4").toPath(), new byte[64]);
		box = new Box("disk=" + root.getPath()).start();
		SessionState.setCurrentDeviceId(null); // no login in this process yet: the box's server keeps its name
		manager = new RendererManager(app, false);
	}

	@After
	public void stop() {
		if (manager != null) {
			manager.stopNmc();
		}
		if (box != null) {
			box.stop();
		}
		Nmc.reset();
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void rendererManagerRunsMediaControlWithTheLocalServerAndRendererThenStopsIt() throws Exception {
		manager = new RendererManager(app, false);
		assertEquals(MediaControl.RunState.RUNNING, MediaControl.getRunState());
		await(() -> MediaControl.getMediaServer().isRunning());
		assertEquals("TwonkyServer Mobile", MediaControl.getMediaServer().getName());
		await(() -> Nmc.renderer(RendererManager.getUdn()) != null);
		RendererContext renderer = MediaControl.createRendererContext();
		assertTrue(renderer.goBookmark(Bookmark.toBookmark(RendererManager.getUdn())));
		assertTrue(renderer.extractMetadata(DeviceMetadata.DEVICE_NAME, 0).endsWith(android.os.Build.MODEL));
		// it follows the phone's Wi-Fi: joined, left for the mobile network, then on with no network joined yet
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(joined);
		host.wifi(true);
		assertTrue(PVWifiManager.getInstance().isWifiConnected());
		host.wifi(false);
		assertFalse(PVWifiManager.getInstance().isWifiConnected());
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PVWifiManager.getInstance().isWifiConnected());

		manager.stopNmc();
		manager = null;
		assertEquals(MediaControl.RunState.STOPPED, MediaControl.getRunState());
		assertNull(MediaControl.createServerContext());
		assertTrue(renderer.isClosed());
		await(() -> !MediaControl.getMediaServer().isRunning() && Nmc.renderer(RendererManager.getUdn()) == null);
	}

	@Test
	public void serverContextListsTheServersAndBrowsesTheNasMediaServer() throws Exception {
		startWithNas();
		Screen screen = new Screen(app);
		ServerSelector servers = new ServerSelector(app, screen);
		servers.run();
		// the phone's own server (TwonkyServer Mobile) is left out of the list
		await(() -> screen.list != null && screen.list.size() == 1);
		assertEquals("HomeCloud", ((Map<?, ?>) screen.list.get(0)).get("Name"));
		assertEquals(box.nas.dmsUdn(), ((Map<?, ?>) screen.list.get(0)).get("Bookmark").toString());
		servers.release();

		SessionState.setSessionToken(box.nas.dmsUdn());
		ServerContext top = ServerContextManager.getInstance().getServerContext(Bookmark.toBookmark(box.nas.dmsUdn()));
		assertEquals(3, top.getCount());
		assertTrue(top.goIndex(1));
		assertEquals("Pictures", top.extractMetadata(Metadata.TITLE, 0));
		assertTrue(top.isDirectory());

		ServerContext music = ServerContextManager.getInstance().getServerContext(WellKnownBookmark.MUSIC_ALL);
		assertEquals(1, music.getCount());
		assertTrue(music.goIndex(0));
		assertEquals(box.nas.dmsUdn() + ",0$1$8$0", music.getBookmark().toString());
		assertEquals("song", music.extractMetadata(Metadata.TITLE, 0));
		assertEquals("Audio", music.extractMetadata(Metadata.OBJECT_TYPE, 0));
		assertEquals("Artist A", music.extractMetadata(MediaItemMetadata.ARTIST, 0));
		assertEquals("audio/mpeg", music.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0));
		assertEquals(String.valueOf(song.length), music.extractMetadata(MediaResource.RESOURCE_SIZE, 0));
		String url = music.extractMetadata(MediaResource.RESOURCE_URI, 0);
		assertEquals("http://127.0.0.1:" + box.nas.httpPort() + "/media/Music/Artist%20A/Album%20B/song.mp3", url);
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(song, in.readAllBytes());
		}

		ServerContext folders = ServerContextManager.getInstance().getServerContext(Bookmark.toBookmark(box.nas.dmsUdn() + ",0$2$24"));
		assertEquals(1, folders.getCount());
		assertTrue(folders.goIndex(0));
		Metadata album = folders.loadMetadata();
		assertTrue(album instanceof MediaContainerMetadata);
		assertEquals("Holiday", album.get(Metadata.TITLE));
		assertEquals("1", album.get(Metadata.CHILD_COUNT));
		assertTrue(folders.goDirectory());
		assertTrue(folders.goIndex(0));
		assertEquals(4, folders.getLevel());
		Metadata picture = folders.loadMetadata();
		assertTrue(picture instanceof MediaItemMetadata);
		assertEquals("beach", picture.get(Metadata.TITLE));
		assertEquals("4x3", picture.get(MediaResource.RESOURCE_RESOLUTION));
		assertTrue(folders.goParent());
		assertEquals("Holiday", folders.extractMetadata(Metadata.TITLE, 0));
	}
}
