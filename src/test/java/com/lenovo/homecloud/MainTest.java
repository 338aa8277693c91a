/*
 * Each test starts its own Box through home, which puts the admin account first among the given
 * settings, logs in and waits until the message service is connected for pushes and has asked
 * about upgrades. Tests then push codes from the box or fire the service's alarm, and read the
 * dialog shown through alert(), as its title and text joined by ": ". The @After step closes every
 * screen, lets them finish, drops the mouse connection and stops the box, in that order, so a
 * test's box and services do not outlive it.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.mouse.ConnectionManager;
import com.lenovo.homecloud.network.MessageService;
import com.lenovo.homecloud.view.RaidConfigSetPage;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import cloud.Updates;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen after login, the box's pushed messages and their alerts, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static final String ADMIN = "user.admin=admin,admin@example.org,admin,1";
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home; every test calls home, since stopBox stops the box unconditionally.
	 */
	private Box box;

	/** Closes what the app left open (its screens, with the media control, push connection and services they run), then the box. */
	@After
	public void stopBox() {
		BaseActivity.finishAll();
		// The 100 ms lets the finishing screens stop what they run before the connection and box
		// go.
		host.settle(100);
		ConnectionManager.getInstance().disconnect();
		box.stop();
	}

	/** Logs in as admin, closes the first-login transfer settings and waits for the message service's checks. */
	private MainActivity home(String... settings) throws Exception {
		// e.g. home("hdd.count=0") starts a box with ADMIN followed by hdd.count=0.
		String[] all = new String[settings.length + 1];
		all[0] = ADMIN;
		System.arraycopy(settings, 0, all, 1, settings.length);
		box = new Box(all).start();
		MainActivity main = box.home(host, "admin", "admin");
		// One push client and the upgrade check mean the message service is up; the extra 300 ms
		// lets any alert from its first checks appear.
		host.settleUntil(() -> box.nas.pushClients() == 1 && box.nas.calls().toString().contains("swUpgradeCheck"), 5000);
		host.settle(300);
		return main;
	}

	private String alert() {
		return ((TextView) host.find("dialog_title")).getText() + ": " + ((TextView) host.find("dialog_text")).getText();
	}

	private void push(String codes) {
		box.nas.push(codes);
		host.settle(500);
	}

	private boolean called(String call) {
		return box.nas.calls().stream().anyMatch(c -> c.startsWith(call));
	}

	/**
	 * Sends a drag as a down, five moves and an up, 10 ms apart along one row; e.g. from 90 to 10
	 * the moves land at 74, 58, 42, 26 and 10.
	 */
	private void swipe(View pager, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
		host.settle(500);
	}

	@Test
	public void homeShowsBothPagesAndSwipingSwitchesPagesAndTitleButtons() throws Exception {
		home();
		String screen = host.screen();
		assertTrue(screen, screen.contains("Videos") && screen.contains("Public"));
		ViewPager pager = (ViewPager) host.find("view_pager");
		TextView title = (TextView) host.find("title");
		assertEquals(0, pager.getCurrentItem());
		assertTrue(title.hasOnClickListeners() && host.find("right_button").isEnabled()); // the task service is bound
		// Dragging right to left goes to the second page, which names the file manager and drops
		// the title's click listener.
		swipe(pager, pager.getWidth() - 10, 10);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(app.getString(R.string.file_manage_title), title.getText().toString());
		assertTrue(host.find("data_manager").isSelected() && !host.find("media_share").isSelected());
		assertFalse(title.hasOnClickListeners());
		swipe(pager, 10, pager.getWidth() - 10);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(app.getString(R.string.media_share_title), title.getText().toString());
		assertTrue(host.find("media_share").isSelected() && title.hasOnClickListeners());
		host.tap("data_manager");
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void pushedCodesShowTheirAlertsAndTheButtonsSendTheirRequests() throws Exception {
		home("upgrade=1.1.0");
		// With upgrade=1.1.0 the box offers an update as soon as the service checks; the second
		// button accepts it.
		assertTrue(alert(), alert().startsWith(app.getString(R.string.system_update)));
		host.tap("dialog_button2");
		host.settleUntil(() -> called("storagemanager.swUpgradeAll"), 3000);
		assertTrue(box.nas.calls().toString(), called("storagemanager.swUpgradeAll"));

		push("00030005"); // two codes in one write: the second waits for the first
		assertEquals(app.getString(R.string.change_the_hard_drive) + ": " + app.getString(R.string.change_the_hard_drive_detail), alert());
		host.tap("dialog_button1");
		assertEquals(app.getString(R.string.init_alert) + ": " + app.getString(R.string.raid_set_on_going_long_time), alert());
		host.tap("dialog_button1");

		push("0001");
		assertTrue(alert(), alert().startsWith(app.getString(R.string.discover_new_hard_drive)));
		// The new-disk alert's second button opens RAID set-up, and its left button returns home.
		assertTrue(host.tap("dialog_button2") instanceof RaidConfigSetPage);
		host.tap("left_button");
		assertTrue(host.top() instanceof MainActivity);

		push("0002");
		assertTrue(alert(), alert().startsWith(app.getString(R.string.change_the_hard_drive)));
		// Accepting the drive-change alert reboots the box at once (second=0), and the app goes
		// back to looking for the box.
		host.tap("dialog_button2");
		host.settleUntil(() -> host.top() instanceof FindDeviceActivity, 5000);
		assertTrue(box.nas.calls().toString(), called("storagemanager.sysReboot second=0"));
		assertTrue(host.screen(), host.top() instanceof FindDeviceActivity);
	}

	@Test
	public void aBoxWithoutDisksShowsTheNoDiskAlert() throws Exception {
		// With no disks the alert comes from the first checks, with no push.
		home("hdd.count=0");
		assertEquals(app.getString(R.string.not_find_hard_drive) + ": " + app.getString(R.string.not_find_hard_drive_detail), alert());
	}

	/** The new-disk alert that the box's disk state shows at the start opens RAID set-up; the user applies RAID 1 to the new disk. */
	private void rebuildRaidOnTheNewDisk() {
		assertTrue(alert(), alert().startsWith(app.getString(R.string.discover_new_hard_drive)));
		host.tap("dialog_button2");
		// The RAID screen first asks the box which disks are in the array; the settle lets it show
		// the answer, where the recovery option is preselected.
		host.settleUntil(() -> called("raidmanager.raidDiskInRAID"), 5000);
		host.settle(300);
		assertTrue(host.find("raid1_recovery_checkbox").isSelected());
		host.tap("button_raid_set");
		assertTrue(alert(), alert().endsWith(app.getString(R.string.raid_set_on_going_long_time)));
		host.tap("dialog_button2");
		host.settleUntil(() -> called("raidmanager.raidConfigGet"), 5000);
		host.settle(500);
		// The apply call goes out only after the second confirmation, and the closing alert says
		// to wait.
		assertTrue(box.nas.calls().toString(), called("raidmanager.raidConfigApply type=1 new=2"));
		assertTrue(alert(), alert().endsWith(app.getString(R.string.raid_set_wait)));
		host.tap("dialog_button1");
		assertTrue(host.top() instanceof MainActivity);
	}

	/** Waits out the box's build, then fires the message service's next status poll. */
	private void nextPoll() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		host.settle(1200);
		// Only the alarm whose intent action is sendMessage is the status poll; get fails the test
		// if none is scheduled.
		alarms.fireAlarm(alarms.getScheduledAlarms().stream()
				.filter(a -> "sendMessage".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get());
		host.settle(1000);
	}

	@Test
	public void raidSetUpReportsProgressUntilDone() throws Exception {
		// These settings leave the box with a new-disk alert at the start, which
		// rebuildRaidOnTheNewDisk needs.
		home("raid.members=1,0", "raid.seconds=1");
		rebuildRaidOnTheNewDisk();
		nextPoll();
		assertEquals(app.getString(R.string.raid_set_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRaidSetUpOffersToShutTheBoxDown() throws Exception {
		// raid.faulty is the only difference from the test above, and it turns the next poll's
		// done toast into the failure alert.
		home("raid.members=1,0", "raid.seconds=1", "raid.faulty=0,1");
		rebuildRaidOnTheNewDisk();
		nextPoll();
		assertEquals(app.getString(R.string.init_alert) + ": " + app.getString(R.string.raid_operation_is_fail), alert());
		host.tap("dialog_button2");
		host.settleUntil(() -> called("storagemanager.sysShutdown"), 3000);
		assertTrue(called("storagemanager.sysShutdown second=0"));
		assertTrue(host.top() instanceof FindDeviceActivity);
	}

	@Test
	public void logoutTellsTheBoxClearsTheStoredPasswordAndOpensTheLogin() throws Exception {
		home();
		host.tap("left_button");
		host.tap("setting_exit");
		host.tap("dialog_button1"); // cancel stays in Settings
		assertTrue(host.top() instanceof SettingActivity);
		host.tap("setting_exit");
		host.tap("dialog_button2");
		host.settleUntil(() -> host.top() instanceof LoginLocalActivity, 5000);
		assertTrue(box.nas.calls().toString(), called("securitymanager.userLogout access_id="));
		// The login screen keeps the account name, and the auto-login row for this box stays with
		// an empty password.
		assertEquals("admin", ((TextView) host.find("local_account")).getText().toString());
		try (Cursor row = app.getContentResolver().query(AutoLoginColumns.CONTENT_URI, null, "deviceUuid=?",
				new String[] { box.nas.deviceId() }, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("", row.getString(row.getColumnIndex("password")));
		}
		// Logging out also stops the message service.
		assertFalse(Host.running(MessageService.class));
	}

	@Test
	public void backOnTheHomeScreenAsksThenExitClosesEveryScreenAndStopsTheServices() throws Exception {
		home();
		assertTrue(Host.running(MessageService.class) && Host.running(PlayFileService.class));
		host.top().onBackPressed();
		host.settle(200);
		assertEquals(app.getString(R.string.quit) + ": " + app.getString(R.string.quit_confirm), alert());
		host.tap("dialog_button1");
		assertTrue(host.top() instanceof MainActivity);
		host.top().onBackPressed();
		host.settle(200);
		// tap returns null here because no screen is left after exit.
		assertNull(host.tap("dialog_button2"));
		assertFalse(Host.running(MessageService.class) || Host.running(PlayFileService.class));
	}

	@Test
	public void theDrawersRemoteButtonOpensTheMousePointedAtTheBox() throws Exception {
		home();
		host.tap("wifi_bt");
		assertTrue(host.top() instanceof MouseRunningActivity);
		// The remote is pointed at the box's address, which is the loopback address in these
		// tests.
		assertEquals("127.0.0.1", ((MouseRunningActivity) host.top()).connectIp);
	}

	@Test
	public void givenAnApkUrlTheHomeScreenDownloadsThatPackageAndOpensTheInstallerForIt() throws Exception {
		byte[] bytes = new byte[100000];
		// A fixed seed gives the same 100000 bytes on each run, for the byte-for-byte check below.
		new Random(1).nextBytes(bytes);
		File apk = Files.write(File.createTempFile("homecloud", ".apk").toPath(), bytes).toFile();
		Updates updates = new Updates(2, apk).start(0);
		((BeaconApplication) app).setApkUrl("http://" + updates.host() + "/" + apk.getName());
		home();
		host.settleUntil(() -> host.otherApp() != null, 5000);
		// The server is stopped once the installer intent exists, before the checks.
		updates.stop();
		Intent installer = host.otherApp();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's file must hold exactly the served bytes.
		assertArrayEquals(bytes, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}
}
