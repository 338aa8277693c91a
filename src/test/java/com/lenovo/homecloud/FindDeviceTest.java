/*
 * Drives the device search screen under Robolectric, with Host launching activities, tapping views
 * and running the clock, and the Box rule naming a box StudyBox that tests answer with, say byebye
 * from or stop. Each test reads the screen's texts and the gallery count from listed(), and waits
 * with settleUntil so slow replies still pass. The tests cover three paths: a box found, refreshed
 * and dropped; a refresh reached back from login that ends empty; and a search with no answer that
 * times out and shows its FAQ dialog.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
public class FindDeviceTest {

	@Rule
	public final Box box = new Box("name=StudyBox");
	/**
	 * Each test gets a new Host, whose constructor puts the phone on Wi-Fi with storage mounted
	 * before any screen starts.
	 */
	private final Host host = new Host();

	/**
	 * A hidden gallery counts as 0 even if its adapter still holds rows, so an empty state shown
	 * over stale rows still reads as none listed.
	 */
	private int listed() {
		AdapterView<?> gallery = (AdapterView<?>) host.find("device_gallery");
		return gallery.getVisibility() == View.VISIBLE ? gallery.getAdapter().getCount() : 0;
	}

	@Test
	public void findsTheBoxFindsItAgainOnRefreshAndDropsItOnByebye() {
		host.launch();
		host.settle(4000);
		host.tap("skip_button");
		assertTrue(host.tap("confirm_button") instanceof FindDeviceActivity);
		// settleUntil only stops waiting, so the assertEquals after it is what fails when 5 s pass
		// without one device.
		host.settleUntil(() -> listed() == 1, 5000);
		assertEquals(1, listed());
		assertTrue(host.screen(), host.screen().contains("StudyBox"));
		assertTrue(host.screen().contains("1 devices found"));
		View row = ((ViewGroup) host.find("device_gallery")).getChildAt(0);
		for (int id : new int[] { R.id.device_name, R.id.device_net_type }) { // each on one line, not cut
			assertEquals(1, ((TextView) row.findViewById(id)).getLayout().getLineCount());
		}

		// The row's item is kept so the refresh can be checked to bring a new object rather than
		// leave the old one in place.
		Object found = ((AdapterView<?>) host.find("device_gallery")).getAdapter().getItem(0);
		host.tap("find_device_refresh");
		host.settleUntil(() -> listed() == 1 && found != ((AdapterView<?>) host.find("device_gallery")).getAdapter().getItem(0), 5000);
		assertEquals(1, listed());
		assertNotSame(found, ((AdapterView<?>) host.find("device_gallery")).getAdapter().getItem(0));
		assertTrue(host.screen().contains("StudyBox"));

		box.nas.byebye();
		host.settleUntil(() -> listed() == 0, 5000);
		assertEquals(0, listed());
		assertTrue(host.screen(), host.screen().contains("No device was found"));
	}

	@Test
	public void backFromTheLoginScreenIsTheOneSearchWhoseRefreshEndsEmptyOnceTheBoxIsGone() {
		assertTrue(box.tapTheBox(host) instanceof LoginLocalActivity);
		assertTrue(host.tap("left_button") instanceof FindDeviceActivity);
		box.nas.stop(); // says byebye
		host.tap("find_device_refresh");
		assertTrue(host.screen(), host.screen().contains("Searching for devices"));
		// Ten seconds of clock runs the search to its end with nothing answering.
		host.settle(10000);
		assertTrue(host.screen(), host.screen().contains("No device was found"));
		// Host's settle pops finishing activities, so whatever is on top after back shows what lay
		// below the search.
		host.top().onBackPressed(); // no second search screen below it
		host.settle(200);
		assertFalse(host.top() instanceof FindDeviceActivity);
	}

	@Test
	public void withNothingAnsweringTheSearchEndsAfterItsTimeoutWithTheEmptyState() {
		box.nas.stop();
		host.start(new Intent(RuntimeEnvironment.getApplication(), FindDeviceActivity.class));
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("Searching for devices"));
		host.settle(10000);
		assertFalse(host.screen(), host.screen().contains("Searching"));
		assertTrue(host.screen().contains("No device was found"));
		assertEquals(0, listed());

		host.tap("error_info"); // the FAQ, in the app's dialog style: its text reads on the window drawn behind it
		Dialog faq = ShadowDialog.getLatestDialog();
		// The dialog's window background is drawn onto a 64 by 64 bitmap and its centre pixel
		// sampled. Luminance runs from 0 to 1, so white text on black differs by 1 and passes,
		// while white on white differs by 0 and fails.
		Bitmap window = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Drawable background = faq.getWindow().getDecorView().getBackground();
		background.setBounds(0, 0, 64, 64);
		background.draw(new Canvas(window));
		int text = ((TextView) faq.findViewById(R.id.dialog_text)).getCurrentTextColor();
		assertTrue(Math.abs(Color.luminance(window.getPixel(32, 32)) - Color.luminance(text)) > 0.5f);
	}
}
