package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lenovo.homecloud.mouse.ConnectionManager;
import com.lenovo.homecloud.mouse.UdpSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone as the box's mouse and keyboard: what the screens send reaches the box's mouse port. */
@RunWith(RobolectricTestRunner.class)
public class MouseRemoteTest {

	private final Host host = new Host();
	/**
	 * Grows through a test and is never cleared, since the box's list holds every datagram since
	 * the test began.
	 */
	private final List<String> expected = new ArrayList<>();
	@Rule
	public final Box box = new Box();

	@After
	public void disconnect() {
		ConnectionManager.getInstance().disconnect();
	}

	@Test
	public void touchPadSendsMovesTapsRightClickWheelAndTypedText() {
		open(MouseRunningActivity.class);
		View pad = host.find("scroll_mouse");
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 130, 110);
		// A move of 30 by 10 arrives as 48 and 16.
		arrive("mos  7m 48 16"); // sensitivity 60: each step times 1.6
		touch(pad, MotionEvent.ACTION_UP, 130, 110); // after 150 ms: no click
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pad, MotionEvent.ACTION_UP, 50, 50);
		// A quick down and up on one spot is a click.
		arrive("mos  1c");
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		// Held 700 ms, the press becomes a right-button down and up.
		host.settle(700);
		touch(pad, MotionEvent.ACTION_UP, 50, 50);
		arrive("mos  5R r d", "mos  5R r u");

		View wheel = host.find("wheel_mouse");
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 10);
		// Dragging the wheel down by 20 sends direction 0; moving back up by 10 sends 1.
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 30);
		arrive("mos  3w 0");
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 20);
		arrive("mos  3w 1");

		host.tap("pop_softbroad");
		View layout = host.find("keyboardRelativeLayout");
		int width = layout.getWidth(), height = layout.getHeight();
		layout.layout(0, 0, width, height / 2); // the keyboard takes the lower half
		assertEquals(View.INVISIBLE, host.find("pop_softbroad").getVisibility());
		host.type("editText", "hi");
		arrive("utf8 hi\n");
		// Only the added character is sent: "hi" then "hid" sends d.
		host.type("editText", "hid");
		arrive("utf8 d\n");
		// Deleting a character sends one backspace key instead of text.
		host.type("editText", "hi");
		arrive("key  3BAS");
		host.find("editText").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		arrive("key  3RTN");
		layout.layout(0, 0, width, height); // the keyboard hides
		assertEquals(View.INVISIBLE, host.find("editText").getVisibility());
		assertEquals(View.VISIBLE, host.find("pop_softbroad").getVisibility());
	}

	@Test
	public void dPadSendsArrowsOkBackAndHomeAndSwitchingScreensKeepsTheConnection() {
		MouseRunningActivity pad = (MouseRunningActivity) open(MouseRunningActivity.class);
		UdpSender connection = ConnectionManager.getInstance().getConnection();
		host.tap("change_moues");
		MouseRunningActivityButton buttons = (MouseRunningActivityButton) choose(pad.mouseMenuPopup);
		assertEquals("127.0.0.1", buttons.getIntent().getStringExtra("connectIp"));
		for (String button : new String[] { "Up_moues", "Down_moues", "Left_moues", "Right_moues", "OK_moues",
				"return_moues", "home_moues" }) {
			host.tap(button);
		}
		// One datagram per button in tap order; OK sends the same key as Enter, and return sends
		// backspace.
		arrive("key  2UP", "key  2DW", "key  2LF", "key  2RT", "key  3RTN", "key  3BAS", "key  2F4");
		// A long press on OK is a right click, as on the touch pad.
		host.find("OK_moues").performLongClick();
		arrive("mos  5R r d", "mos  5R r u");
		buttons.onBackPressed();
		arrive("key  3BAS");
		// The back key goes to the box as backspace, and the screen stays.
		assertSame(buttons, host.settle(100));

		host.tap("change_moues");
		assertTrue(choose(buttons.popupWindow) instanceof MouseRunningActivity);
		// Switching screens keeps the same connection object.
		assertSame(connection, ConnectionManager.getInstance().getConnection());
		View touchPad = host.find("scroll_mouse");
		touch(touchPad, MotionEvent.ACTION_DOWN, 0, 0);
		touch(touchPad, MotionEvent.ACTION_UP, 0, 0);
		arrive("mos  1c");

		// leaving the remote closes the connection; the next screen opens a new one
		assertNull(host.tap("left_button"));
		assertNull(ConnectionManager.getInstance().getConnection());
		// The new screen connects again, and its home button reaches the box.
		open(MouseRunningActivityButton.class);
		host.tap("home_moues");
		arrive("key  2F4");
	}

	@Test
	public void wiFiMouseConnectsAndOpensTheTouchPad() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiMouseActivity.class);
		intent.putExtra("connectIp", "127.0.0.1");
		intent.putExtra("device_name", "Living room");
		host.start(intent);
		MouseRunningActivity pad = (MouseRunningActivity) host.settle(300);
		assertTrue(host.screen().contains("Living room"));
		assertEquals("127.0.0.1", pad.connectIp);
		assertNotNull(ConnectionManager.getInstance().getConnection());
		touch(host.find("scroll_mouse"), MotionEvent.ACTION_DOWN, 0, 0);
		touch(host.find("scroll_mouse"), MotionEvent.ACTION_UP, 0, 0);
		arrive("mos  1c");
	}

	@Test
	public void settingsSaveSensitivityAndAutoLoginAndTheTouchPadMovesByIt() {
		host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));
		host.settle(100);
		((SeekBar) host.find("mouse_sens")).setProgress(40);
		host.tap("auto_login");
		// save closes Settings, so tap returns null; a new Settings screen below reads the saved
		// values back.
		assertNull(host.tap("save"));

		host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));
		host.settle(100);
		assertEquals(40, ((SeekBar) host.find("mouse_sens")).getProgress());
		assertTrue(((CheckBox) host.find("auto_login")).isChecked());

		open(MouseRunningActivity.class);
		View pad = host.find("scroll_mouse");
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 130, 110);
		// At sensitivity 40 the same 30 by 10 move arrives as 42 and 14, each step times 1.4.
		arrive("mos  7m 42 14");
	}

	private android.app.Activity open(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("connectIp", "127.0.0.1");
		intent.putExtra("device_name", "HomeCloud");
		host.start(intent);
		return host.settle(200);
	}

	/** Picks the other screen in the remote's menu. */
	private android.app.Activity choose(PopupWindow menu) {
		AdapterView<?> list = menu.getContentView().findViewById(R.id.menu_list);
		// The click is on position 1 with id 1, the entry for the other screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return host.settle(200);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Waits until these datagrams, after all before them, have reached the box, and checks them all. */
	private void arrive(String... datagrams) {
		expected.addAll(Arrays.asList(datagrams));
		// Polls at most 40 times 50 ms, about 2 s, until enough datagrams are in; the last 50 ms
		// lets any extra one arrive before the full lists are compared.
		for (int i = 0; i < 40 && box.nas.mouseDatagrams().size() < expected.size(); i++) {
			host.settle(50);
		}
		host.settle(50);
		assertEquals(expected, box.nas.mouseDatagrams());
	}
}
