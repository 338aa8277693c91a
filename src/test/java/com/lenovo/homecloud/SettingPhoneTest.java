/*
 * Logs in to the Box rule as an administrator or an ordinary user, opens Settings and checks what
 * its pages show and keep. Views are tapped by id name through Host. settings() must run first in
 * each test: it asserts that login lands on MainActivity and that the left button opens
 * SettingActivity. Each test then checks screen text, a saved flag, a toast or the update package
 * URL the application object holds.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;

import cloud.Updates;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's settings, help and about, against the NAS stand-in (logging out from Settings: MainTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingPhoneTest {

	/**
	 * Each user.<name> entry starts with that user's password and mail address, then a role: admin
	 * is an admin and alice a user, which the last test relies on.
	 */
	@Rule
	public final Box box = new Box("user.admin=admin1,admin@example.org,admin,1",
			"user.alice=secret1,alice@example.org,user,1");
	private final Host host = new Host();
	/**
	 * Read for resources, the installed version code and, cast to BeaconApplication, the update
	 * package URL the app stores.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void settings(String user, String password) {
		// Both assertions stop the test at once if login or the Settings button opens another
		// screen, so later taps never land on the wrong activity.
		assertTrue(box.login(host, user, password) instanceof MainActivity);
		assertTrue(host.tap("left_button") instanceof SettingActivity);
	}

	@Test
	public void wifiOnlyTransfersAreKeptForTheUser() {
		settings("admin", "admin1");
		assertTrue(host.screen().contains("Transfer only over Wi-Fi\n  ON"));
		host.tap("only_transmission_in_WiFi_togglebutton");
		// After the one tap that turns the switch from ON to OFF, the test expects the static flag
		// to read "1".
		assertEquals("1", com.lenovo.homecloud.data.SessionState.transmissionInWifiFlag);
		// Leaving Settings and reopening it rebuilds the page, so the OFF checked next must come
		// from the kept state and not from the old toggle view.
		assertTrue(host.tap("left_button") instanceof MainActivity);
		host.tap("left_button");
		assertTrue(host.screen(), host.screen().contains("Transfer only over Wi-Fi\n  OFF"));
	}

	/** Taps Check for updates with the update service offering the version code and the package; returns what the app says. */
	private String checkForUpdates(int offered, File apk) throws IOException {
		// The update service runs only for this one check and is stopped before returning, so the
		// two calls in a test each get their own offer.
		Updates updates = new Updates(offered, apk).start(0);
		System.setProperty("homecloud.update.host", updates.host());
		// The toast count is taken before the tap, so the wait ends on the first toast the check
		// shows and not on an earlier one.
		int toasts = ShadowToast.shownToastCount();
		host.tap("check_for_updates_layout");
		host.settleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000);
		updates.stop();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checkForUpdatesSaysWhetherANewerVersionIsOfferedAndKeepsItsPackageUrl() throws Exception {
		settings("admin", "admin1");
		int own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		File apk = File.createTempFile("homecloud", ".apk");
		// Offering exactly the installed code gives no_update and offering own + 1 gives
		// new_version, so only a strictly higher code counts as newer.
		assertEquals(app.getString(R.string.no_update), checkForUpdates(own, apk));
		assertNull(((BeaconApplication) app).getApkUrl());
		assertEquals(app.getString(R.string.new_version), checkForUpdates(own + 1, apk));
		// The kept URL is the loopback address, any port, and the temporary apk's file name as its
		// path.
		assertTrue(((BeaconApplication) app).getApkUrl().matches("http://127\\.0\\.0\\.1:\\d+/" + apk.getName()));
	}

	@Test
	public void aboutHelpAndTheUserAgreement() {
		settings("admin", "admin1");
		assertTrue(host.tap("setting_about") instanceof SettingHCCAboutActivity);
		assertTrue(host.screen().contains("Version 1.0"));
		assertTrue(host.tap("setting_hcc_help") instanceof SettingHelpActivity);
		String[] topics = app.getResources().getStringArray(R.array.help_list);
		assertTrue(host.screen().contains(topics[0] + "\n  " + topics[1]));
		assertTrue(host.tapItem("setting_help_listview", 1) instanceof SettingHelpItemDetailActivity);
		// Row 1 of the help list opens its detail, whose text comes from help_list_detail at the
		// same index 1.
		assertTrue(host.screen().contains(topics[1] + "\n  " + app.getResources().getStringArray(R.array.help_list_detail)[1]));
		host.tap("left_button");
		// Two back taps leave the help detail and the help list, returning to Settings.
		host.tap("left_button");
		assertTrue(host.tap("setting_hcc_user_agreement") instanceof SettingHCCUserAgreementActivity);
		assertTrue(host.screen(), host.screen().contains("1. HomeCloud lets you reach the storage device"));
	}

	@Test
	public void aUserSeesNoDeviceSettingsNorOtherAccounts() {
		settings("alice", "secret1");
		assertFalse(host.screen().contains("Device settings"));
		host.tap("account_settings_layout");
		// Alice's account page lists her mail, her role as User and Change password in that order.
		assertTrue(host.screen().contains("alice@example.org\n  Permission\n  User\n  Change password\n"));
		assertFalse(host.screen().contains("Other accounts"));
	}
}
