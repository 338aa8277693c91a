/*
 * Exercises the device settings screens against a box that the Box rule seeds with an admin, a
 * name, a version, a disk size and two Wi-Fi networks. Each test logs in and reaches Device
 * settings through deviceSettings. It then checks the screen text, the activity each tap lands on,
 * and the last call of a given kind the box recorded. Some tests first put folders or a sized file
 * on the box's disk so the screens have content to show. The browser test stops at the intent
 * handed to another app rather than following it.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The box's settings (Settings, then Device settings) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingBoxTest {

	/**
	 * Cafe's entry has nothing after its last comma, and joining it later sends an empty
	 * password=, while HomeNet needs pass1234.
	 */
	@Rule
	public final Box box = new Box("user.admin=admin1,admin@example.org,admin,1", "name=HomeBox", "version=2.1.0",
			"hdd.size=1048576", "wifi.HomeNet=aa:bb:cc:dd:ee:01,-40,WPA2PSK,pass1234",
			"wifi.Cafe=aa:bb:cc:dd:ee:02,-70,--,");
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in as the admin and opens Settings, then Device settings. */
	private void deviceSettings() {
		assertTrue(box.login(host, "admin", "admin1") instanceof MainActivity);
		assertTrue(host.tap("left_button") instanceof SettingActivity);
		assertTrue(host.tap("hcc_setting_layout") instanceof settingHCCSettingActivity);
	}

	@Test
	public void systemInfoShowsNameVersionAndDiskUse() throws Exception {
		new File(box.nas.disk(), "Music").mkdirs();
		try (RandomAccessFile song = new RandomAccessFile(new File(box.nas.disk(), "Music/a.mp3"), "rw")) {
			// setLength gives the file 3 << 20 = 3145728 bytes without writing content, which the
			// screen shows as 3.00M under Music.
			song.setLength(3 << 20);
		}
		deviceSettings();
		assertTrue(host.tap("HCC_system_information") instanceof SettingHCCSystemInfoActivity);
		String screen = host.screen();
		// The expected text ties the seeded name HomeBox, version 2.1.0 and hdd.size 1048576 to
		// the lines shown, read as Total 1.0 TB with 1024.00GB free.
		assertTrue(screen, screen.contains("HomeBox\n  Not linked\n  2.1.0\n  Off\n  Total 1.0 TB, free 1024.00GB\n"));
		assertTrue(screen, screen.contains("Music: \n0.01% (3.00M)"));
		assertTrue(screen, screen.contains("Other:\n0.00%   0.00M"));
	}

	@Test
	public void theBoxIsRenamed() {
		deviceSettings();
		assertTrue(host.tap("hcc_name_layout") instanceof SettingHCCModifyDeviceNameAcitivty);
		// An empty name is tried first, then "my box"; the second is refused with the name alert.
		host.type("hcc_name_edit", "");
		host.tap("confirm_button");
		host.type("hcc_name_edit", "my box");
		assertTrue(host.tap("confirm_button") instanceof SettingHCCModifyDeviceNameAcitivty);
		assertEquals(app.getString(R.string.device_name_input_alert), ShadowToast.getTextOfLatestToast());
		// Neither rejected name reached the box, since no propertySet was recorded.
		assertEquals(null, box.lastCall("storagemanager.propertySet"));
		host.type("hcc_name_edit", "Den-2");
		assertTrue(host.tap("confirm_button") instanceof settingHCCSettingActivity);
		// A valid name sends Hostname, returns to Device settings, and appears both there and one
		// level up in Settings.
		assertEquals("storagemanager.propertySet property=Hostname value=Den-2", box.lastCall("storagemanager.propertySet"));
		assertTrue(host.screen().contains("Device name\n  Den-2"));
		assertTrue(host.tap("left_button") instanceof SettingActivity);
		assertTrue(host.screen().contains("Device settings\n  Den-2"));
	}

	@Test
	public void mediaTypesAreChosenPerShareFolder() {
		for (String folder : new String[] { "Docs", "Music" }) {
			new File(box.nas.disk(), folder).mkdirs();
		}
		deviceSettings();
		assertTrue(host.tap("retrieves_type") instanceof SettingHCCMediaShareFolderAcitivty);
		// Before any change, Docs shows all content visible and Music shows music visible.
		assertTrue(host.screen(), host.screen().contains("Docs\n  All content visible\n  Music\n  Music visible"));
		assertTrue(host.tapItem("folder_list", 0) instanceof SettingHCCAdvancedRetrivesTypeActivity);
		host.tap("retrieves_type_music_layout");
		assertTrue(host.tap("left_button") instanceof SettingHCCMediaShareFolderAcitivty);
		// The settle gives the call time to be made after leaving the type screen.
		host.settle(300);
		// One dirTypeSet carries the whole mapping, one entry per folder separated by commas, with
		// Music's entry unchanged.
		assertEquals("mediamanager.dirTypeSet typeNpath=+m|/Docs,+M|/Music", box.lastCall("mediamanager.dirTypeSet"));
		host.tap("left_button");
		host.tap("media_library_share_settings");
		assertTrue(host.screen(), host.screen().contains("Docs\n  Photos and videos visible\n  Music\n  Music visible"));
	}

	@Test
	public void theBoxJoinsAndLeavesWifi() {
		deviceSettings();
		assertTrue(host.tap("hcc_wifi") instanceof SettingWifiActivity);
		assertTrue(host.screen(), host.screen().contains("HomeNet\n  Cafe\n"));
		assertTrue(host.tapItem("wifi_list", 0) instanceof SettingWifiConnectActivity);
		host.tap("login_button");
		// Tapping join with no password sends no wifiRegister.
		assertEquals(null, box.lastCall("storagemanager.wifiRegister"));
		host.type("password_input", "wrong");
		assertTrue(host.tap("login_button") instanceof SettingWifiConnectActivity);
		// A wrong password is refused with the Wi-Fi error toast and the form stays open.
		assertEquals(app.getString(R.string.odm_error_wifi_state_error_message), ShadowToast.getTextOfLatestToast());
		host.type("password_input", "pass1234");
		assertTrue(host.tap("login_button") instanceof SettingWifiActivity);
		assertEquals("storagemanager.wifiRegister ssid=HomeNet hwaddr=aa:bb:cc:dd:ee:01 password=pass1234",
				box.lastCall("storagemanager.wifiRegister"));
		// Once joined, HomeNet's row opens the detail screen instead of the connect form, showing
		// Connected and the loopback address.
		assertTrue(host.tapItem("wifi_list", 0) instanceof SettingWifiDetailActivity);
		assertTrue(host.screen(), host.screen().contains("HomeNet\n  Status\n  Connected\n  IP address\n  127.0.0.1"));
		assertTrue(host.tap("button") instanceof SettingWifiActivity);
		// The detail screen's button leaves the network and returns to the list with the
		// disconnected toast.
		assertEquals("storagemanager.wifiUnregister ssid=HomeNet", box.lastCall("storagemanager.wifiUnregister"));
		assertEquals(app.getString(R.string.setting_wifi_detail_disconnected), ShadowToast.getTextOfLatestToast());
		// Cafe is joined straight from the list with an empty password, without opening the
		// connect form.
		assertTrue(host.tapItem("wifi_list", 1) instanceof SettingWifiActivity);
		assertEquals("storagemanager.wifiRegister ssid=Cafe hwaddr=aa:bb:cc:dd:ee:02 password=",
				box.lastCall("storagemanager.wifiRegister"));
		assertEquals(app.getString(R.string.setting_wifi_contect_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreSettingsOpenTheBoxSetupPageInABrowser() {
		deviceSettings();
		host.tap("more_settings_layout");
		host.settle(300);
		Intent browser = host.otherApp();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser intent points at the box's HTTP port on loopback with the root path.
		assertEquals("http://127.0.0.1:" + box.nas.httpPort() + "/", browser.getDataString());
	}
}
