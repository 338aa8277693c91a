package com.lenovo.homecloud.browse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import pvnative.Nmc;

@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The phone is on the home Wi-Fi. */
	@Before
	public void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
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
		RendererManager manager = new RendererManager(app, false);
		assertEquals(MediaControl.RunState.RUNNING, MediaControl.getRunState());
		await(() -> MediaControl.getMediaServer().isRunning());
		assertEquals("TwonkyServer Mobile", MediaControl.getMediaServer().getName());
		await(() -> Nmc.renderer(RendererManager.getUdn()) != null);
		RendererContext renderer = MediaControl.createRendererContext();
		assertTrue(renderer.goBookmark(Bookmark.toBookmark(RendererManager.getUdn())));
		assertTrue(renderer.extractMetadata(DeviceMetadata.DEVICE_NAME, 0).endsWith(android.os.Build.MODEL));

		manager.stopNmc();
		assertEquals(MediaControl.RunState.STOPPED, MediaControl.getRunState());
		assertNull(MediaControl.createServerContext());
		assertTrue(renderer.isClosed());
		await(() -> !MediaControl.getMediaServer().isRunning() && Nmc.renderer(RendererManager.getUdn()) == null);
		assertFalse(MediaControl.getMediaServer().isScanning());
	}
}
