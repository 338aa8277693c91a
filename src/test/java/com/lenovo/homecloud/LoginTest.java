/*
 * Drives the app's login screens against a Box rule that serves the three accounts given to its
 * constructor, through a Host that taps views by id, types into them and waits with settle. The
 * box records each call it receives, and the tests read them through calls(). Toasts are checked
 * with assertToast, which waits because the box answers on other threads. Tests that need a box
 * not yet set up stop the rule's box and start their own, stopping it in finally.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SettingColumns;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * carol's entry ends in 0, and refusedLoginsShowTheirMessageAndStay expects the not-active
	 * message for her.
	 */
	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1", "user.carol=secret3,,user,0",
			"user.admin=admin,admin@example.org,admin,1");
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	private void assertToast(int message) {
		String text = app.getString(message);
		// The wait gives up after 5000 ms without failing; the assert below then reports the text
		// actually seen.
		host.settleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private long logins() {
		// Counts every login request the box has seen so far, used to prove that a refused attempt
		// never reached it.
		return box.nas.calls().stream().filter(c -> c.startsWith("securitymanager.userLogin")).count();
	}

	@Test
	public void storedCredentialsLogInWhenTheBoxIsTapped() {
		ContentValues row = new ContentValues();
		row.put("deviceUuid", box.nas.deviceId());
		row.put("user", "alice");
		row.put("password", "secret1");
		// A stored row for this box's device id lets tapping the box reach the home screen without
		// typing a password.
		app.getContentResolver().insert(AutoLoginColumns.CONTENT_URI, row);
		box.tapTheBox(host);
		assertTrue(host.screen(), host.top() instanceof MainActivity);
		List<String> calls = box.nas.calls();
		// The box must see these three calls first and in this order; the user's properties are
		// read later.
		assertTrue(calls.toString(), calls.get(0).startsWith("securitymanager.sslStatusGet"));
		assertTrue(calls.get(1).startsWith("securitymanager.initStepGet"));
		assertTrue(calls.get(2).contains("userLogin username=alice password=secret1"));
		assertTrue(calls.toString().contains("usermanager.userPropertyGet username=alice"));
	}

	@Test
	public void localLoginOpensMainAndTheAlarmKeepsTheSessionAlive() {
		assertTrue(box.login(host, "alice", "secret1") instanceof MainActivity);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 1800 / 6 - 10 is 290, so the repeat interval is 290000 ms.
		assertEquals((1800 / 6 - 10) * 1000, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		host.settleUntil(() -> box.nas.calls().toString().contains("timeoutRefresh"), 5000);
		// Fired by hand, the alarm must lead to a refresh carrying the session's access id, as the
		// box's last call.
		assertTrue(box.nas.calls().get(box.nas.calls().size() - 1).startsWith("securitymanager.timeoutRefresh access_id="));
	}

	@Test
	public void refusedLoginsShowTheirMessageAndStay() {
		assertTrue(box.login(host, "alice", "wrong") instanceof LoginLocalActivity);
		assertToast(R.string.odm_error_password_error);
		Object[][] refused = { { "nobody", "secret1", R.string.odm_error_user_not_exist },
				{ "carol", "secret3", R.string.odm_error_action_user_not_active } };
		// Each row holds a user, a password and the expected message, all typed on the login
		// screen left by the first refusal.
		for (Object[] r : refused) {
			host.type("local_account", (String) r[0]);
			host.type("password_input", (String) r[1]);
			host.tap("login_button");
			assertToast((Integer) r[2]);
			assertTrue(host.top() instanceof LoginLocalActivity);
		}
		long sent = logins();
		// An empty password must be stopped on the phone, so the login count stays as it was.
		host.type("password_input", "");
		assertTrue(host.tap("login_button") instanceof LoginLocalActivity);
		assertEquals(sent, logins());
	}

	@Test
	public void savedAccountsDropDownFillsTheUserName() {
		for (String user : new String[] { "alice", "bob" }) {
			ContentValues row = new ContentValues();
			row.put("deviceUuid", box.nas.deviceId());
			row.put("username", user);
			// Two saved user names for this box; the test expects exactly two entries in the list.
			app.getContentResolver().insert(SettingColumns.CONTENT_URI, row);
		}
		box.tapTheBox(host);
		assertTrue(host.top() instanceof LoginLocalActivity);
		host.type("password_input", "typed");
		host.tap("drop_down_icon");
		android.widget.Adapter accounts = ((android.widget.AdapterView<?>) host.find("account_list")).getAdapter();
		assertEquals(2, accounts.getCount());
		// Picking the second entry puts its text in the account field and clears the password
		// typed before.
		host.tapItem("account_list", 1);
		assertEquals(accounts.getItem(1), ((android.widget.TextView) host.find("local_account")).getText().toString());
		assertEquals("", ((android.widget.TextView) host.find("password_input")).getText().toString());
	}

	@Test
	public void forgottenPasswordIsSentForTheChosenAccount() {
		box.tapTheBox(host);
		host.type("local_account", "alice");
		assertTrue(host.tap("find_password") instanceof UserForgetPasswordActivity);
		// An address other than the account's email is refused with the format message; only the
		// matching one is sent.
		host.type("email_input", "other@example.org");
		host.tap("send_button");
		assertToast(R.string.odm_error_Email_format_error);
		host.type("email_input", "alice@example.org");
		host.tap("send_button");
		assertToast(R.string.send_success);
		// After the success toast the app returns to the login screen.
		assertTrue(host.settle(100) instanceof LoginLocalActivity);
		assertTrue(box.nas.calls().contains("securitymanager.userForgetPassword username=alice originalEmail=alice@example.org"));
	}

	@Test
	public void firstSetUpSetsLanguageAdminAccountSkipsWifiAndEmailAndLogsInAsAdmin() throws Exception {
		assertTrue(box.login(host, "alice", "secret1") instanceof MainActivity); // another box's user, earlier in the run
		// The rule's box is stopped so only the fresh box, started with init=language, answers.
		box.stop();
		Box fresh = new Box("init=language", "user.admin=admin,,admin,1").start();
		try {
			fresh.tapTheBox(host);
			assertTrue(host.tap("dialog_button2") instanceof InitializeTabActivity);
			host.type("account_password_input", "abc123");
			host.type("account_email_input", "boss@example.org");
			host.tap("confirm_button");
			String next = app.getString(R.string.setting_wifi_next_button);
			host.settleUntil(() -> host.screen().contains(next), 5000);
			assertTrue(host.screen().contains(next));
			host.tap("skip_button");
			host.tap("skip_button");
			host.tap("dialog_button2");
			assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 10000) instanceof MainActivity);
			String calls = fresh.nas.calls().toString();
			// The password change is sent with the old password admin and the email change after
			// it with the new abc123, so these calls also show the order of the set-up steps.
			for (String call : new String[] { "propertySet property=Language value=en",
					"userPropertySet username=admin property=Password value=abc123 password=admin",
					"userPropertySet username=admin property=Email value=boss@example.org password=abc123",
					"initStepFinishedSet step=wifi", "initStepFinishedSet step=lenovo_id", "userLogin username=admin password=abc123" }) {
				assertTrue(call, calls.contains(call));
			}
		} finally {
			fresh.stop();
		}
	}

	@Test
	public void loggingInToABoxNotSetUpOffersItsSetUpFromTheBoxLanguages() throws Exception {
		box.stop();
		Box fresh = new Box("init=language", "languages=en:English,cz:Czech").start();
		try {
			fresh.tapTheBox(host);
			host.tap("dialog_button1"); // not now
			host.start(new Intent(app, LoginLocalActivity.class)); // where a login the box refuses as not set up leads
			host.type("local_account", "admin");
			host.type("password_input", "admin");
			host.tap("login_button");
			host.settleUntil(() -> host.screen().contains(app.getString(R.string.init_info)), 5000);
			// The set-up dialog's second button opens the language list, filled from the box's
			// languages entry.
			assertTrue(host.tap("dialog_button2") instanceof LanguageListAcitivity);
			host.settleUntil(() -> host.screen().contains("Czech"), 5000);
			assertTrue(host.screen().contains("English\n  Czech"));
			// Item 1 is Czech, so the box is sent Language value=cz.
			host.tapItem("language_listView", 1);
			host.tap("confirm_button");
			assertTrue(host.settleUntil(() -> host.top() instanceof InitializeTabActivity, 5000) instanceof InitializeTabActivity);
			assertTrue(fresh.nas.calls().contains("storagemanager.propertySet property=Language value=cz"));
		} finally {
			fresh.stop();
		}
	}

	@Test
	public void theLanguageListNamesItsLanguagesUntilTheBoxSendsItsOwn() {
		// With no box, the list still shows its own language names after the network error toast.
		box.stop();
		host.start(new Intent(app, LanguageListAcitivity.class));
		assertToast(R.string.error_network);
		assertTrue(host.screen(), host.screen().contains("English\n  Japanese\n  Traditional Chinese"));
	}
}
