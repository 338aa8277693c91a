/*
 * Exercises the account screens under Settings against a box that the Box rule seeds with three
 * users. Every test logs in as admin through accountSettings and walks the screens with Host taps.
 * It checks both the activity each tap lands on and the exact call string the box recorded, read
 * through lastCall or the box's full call list. otherAccount finds a user's row by name in the
 * list adapter before tapping it. Effects on the box's disk, such as a user's Private folder, are
 * checked as files.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.AccountData;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account settings, from the main screen's settings entry, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {

	/**
	 * Going by the assertions below, each user entry lists password, email, group and active flag.
	 * Admin logs in with admin1 and shows as Administrator, alice with flag 1 shows Enabled, and
	 * carol, with an empty email and flag 0, shows Frozen.
	 */
	@Rule
	public final Box box = new Box("user.admin=admin1,admin@example.org,admin,1",
			"user.alice=secret1,alice@example.org,user,1", "user.carol=secret3,,user,0");
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in as the admin and opens Settings, then Account settings. */
	private void accountSettings() {
		// login returns the activity that is on top afterwards, so the instanceof check confirms
		// the admin reached the main screen.
		assertTrue(box.login(host, "admin", "admin1") instanceof MainActivity);
		assertTrue(host.tap("left_button") instanceof SettingActivity);
		assertTrue(host.tap("account_settings_layout") instanceof SettingAccountActivity);
	}

	/** Opens Other accounts and the row of the given account. */
	private void otherAccount(String name) {
		assertTrue(host.tap("management_other_account_layout") instanceof SettingAccountManagementAccountActivity);
		AdapterView<?> list = (AdapterView<?>) host.find("setting_account_management_other_account_listview");
		int row = 0;
		// The loop stops only on a match, so the name must be in the list; row is the adapter
		// position that tapItem then uses.
		while (!((AccountData) list.getAdapter().getItem(row)).getUserName().equals(name)) {
			row++;
		}
		assertTrue(host.tapItem("setting_account_management_other_account_listview", row)
				instanceof SettingAcountMangeOtherAcountActivity);
	}

	@Test
	public void theAdminSeesTheBoxUsersAndTheirState() {
		accountSettings();
		String screen = host.screen();
		assertTrue(screen, screen.contains("admin@example.org\n  Permission\n  Administrator"));
		// The count of 3 matches the three seeded users, admin included.
		assertTrue(screen, screen.contains("Other accounts\n  3"));
		host.tap("management_other_account_layout");
		screen = host.screen();
		assertTrue(screen, screen.contains("alice\n  Enabled\n"));
		assertTrue(screen, screen.contains("carol\n  Frozen\n"));
	}

	@Test
	public void anAccountIsAddedWithItsEmailAndGroup() {
		accountSettings();
		host.tap("management_other_account_layout");
		assertTrue(host.tap("right_button") instanceof SettingAccountAddAccountActivity);
		host.type("add_account_name_prompt_input", "dave");
		host.type("add_account_password_input", "dave12");
		host.type("add_account_email_input", "dave@example.org");
		assertTrue(host.tap("add_account_authority_layout") instanceof SettingAccountSelectPermissionActivity);
		// Choosing Administrator returns to the add form, which then shows the choice; the later
		// userAdd call carries group=admin.
		assertTrue(host.tap("administrator_relativeLayout") instanceof SettingAccountAddAccountActivity);
		assertTrue(host.screen().contains("Administrator"));
		assertTrue(host.tap("confirm_button") instanceof SettingAccountManagementAccountActivity);
		// The 300 ms settle lets the success toast appear before it is read.
		host.settle(300);
		assertEquals(app.getString(R.string.add_account_success), ShadowToast.getTextOfLatestToast());
		assertEquals("usermanager.userAdd username=dave password=dave12 email=dave@example.org group=admin",
				box.lastCall("usermanager.userAdd"));
		// Adding a user also creates Private/<name> on the box's disk, shown here for dave.
		assertTrue(new File(box.nas.disk(), "Private/dave").isDirectory());
		String screen = host.screen();
		assertTrue(screen, screen.contains("dave\n  Enabled\n"));
	}

	@Test
	public void theOwnPasswordAndEmailChange() {
		accountSettings();
		assertTrue(host.tap("modify_account_password") instanceof SettingAccountModifyPasswordActivity);
		host.type("setting_account_old_password_input", "admin1");
		host.type("setting_account_new_password_input", "admin2");
		// The own password change sends the new value together with the old password, as
		// password=admin1.
		assertTrue(host.tap("setting_confirm_button") instanceof SettingAccountActivity);
		assertEquals(app.getString(R.string.password_modify_success_info), ShadowToast.getTextOfLatestToast());
		assertEquals("usermanager.userPropertySet username=admin property=password value=admin2 password=admin1",
				box.lastCall("usermanager.userPropertySet"));
		assertTrue(host.tap("account_email_layout") instanceof SettingAcountModifyEmailActivity);
		host.type("setting_account_password_input", "admin2");
		host.type("setting_account_email_input", "boss@example.org");
		assertTrue(host.tap("confirm_button") instanceof SettingAccountActivity);
		// The email change is authenticated with admin2, the password set just before, so the
		// first change must have taken effect.
		assertEquals("usermanager.userPropertySet username=admin property=Email value=boss@example.org password=admin2",
				box.lastCall("usermanager.userPropertySet"));
		assertTrue(host.screen().contains("boss@example.org"));
		otherAccount("alice"); // another account's change goes with the new password
		host.tap("other_account_email_layout");
		host.type("setting_account_email_input", "al@example.org");
		assertTrue(host.tap("confirm_button") instanceof SettingAcountMangeOtherAcountActivity);
		// Only the tail is checked: the new email, and that the admin's current password admin2
		// goes with it.
		assertTrue(box.lastCall("usermanager.userPropertySet").endsWith("value=al@example.org password=admin2"));
	}

	@Test
	public void anotherAccountGetsPasswordEmailAndPermission() {
		accountSettings();
		otherAccount("alice");
		assertTrue(host.tap("other_modify_account_password") instanceof SettingAccountModifyPasswordActivity);
		host.type("setting_account_new_password_input", "alice2");
		// Changing another user's password asks for no old password; the call carries the admin's
		// own password admin1 instead.
		assertTrue(host.tap("setting_confirm_button") instanceof SettingAcountMangeOtherAcountActivity);
		assertEquals("usermanager.userPropertySet username=alice property=password value=alice2 password=admin1",
				box.lastCall("usermanager.userPropertySet"));
		assertEquals(app.getString(R.string.password_modify_success_info), ShadowToast.getTextOfLatestToast());
		assertTrue(host.tap("other_account_email_layout") instanceof SettingAcountModifyEmailActivity);
		host.type("setting_account_email_input", "al@example.org");
		assertTrue(host.tap("confirm_button") instanceof SettingAcountMangeOtherAcountActivity);
		assertTrue(host.screen().contains("al@example.org"));
		assertTrue(host.tap("other_account_permission_layout") instanceof SettingAccountSelectPermissionActivity);
		assertTrue(host.tap("administrator_relativeLayout") instanceof SettingAcountMangeOtherAcountActivity);
		// Unlike the password and email calls, the group change is sent with password=null.
		assertEquals("usermanager.userPropertySet username=alice property=Group value=admin password=null",
				box.lastCall("usermanager.userPropertySet"));
		assertTrue(host.screen().contains("Permission\n  Administrator"));
		host.tap("other_account_permission_layout");
		box.nas.stop(); // the box is gone: the change is not made, and back reports the permission unchanged
		host.tap("user_relativeLayout");
		// With the box stopped, choosing User fails and shows the network error toast.
		assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertTrue(host.tap("left_button") instanceof SettingAcountMangeOtherAcountActivity);
		assertTrue(host.screen().contains("Permission\n  Administrator"));
	}

	@Test
	public void anotherAccountIsFrozenEnabledAndDeleted() {
		accountSettings();
		otherAccount("alice");
		host.tap("frozen_account");
		// dialog_button2 confirms: the first toggle sends action=0 and shows the frozen toast, the
		// second sends action=1 and shows the enabled toast.
		host.tap("dialog_button2");
		assertEquals(app.getString(R.string.frozen_success_info), ShadowToast.getTextOfLatestToast());
		assertEquals("usermanager.userActiveSet username=alice action=0", box.lastCall("usermanager.userActiveSet"));
		host.tap("frozen_account");
		host.tap("dialog_button2");
		assertEquals(app.getString(R.string.enable_success_info), ShadowToast.getTextOfLatestToast());
		assertEquals("usermanager.userActiveSet username=alice action=1", box.lastCall("usermanager.userActiveSet"));
		host.tap("delete_account");
		// dialog_button1 cancels the delete, so no userDelete call is recorded.
		host.tap("dialog_button1");
		assertEquals(null, box.lastCall("usermanager.userDelete"));
		host.tap("delete_account");
		// Ticking the checkbox makes the delete send keepdata=0, and alice's Private folder is
		// then removed from the disk.
		host.tap("delete_user_data_checkbox");
		assertTrue(host.tap("dialog_button2") instanceof SettingAccountManagementAccountActivity);
		host.settle(300);
		assertEquals(app.getString(R.string.delete_success_info), ShadowToast.getTextOfLatestToast());
		assertEquals("usermanager.userDelete username=alice keepdata=0", box.lastCall("usermanager.userDelete"));
		assertFalse(host.screen().contains("alice"));
		assertFalse(new File(box.nas.disk(), "Private/alice").exists());
	}

	@Test
	public void emptyOrWrongFieldsAreRefused() {
		accountSettings();
		host.tap("management_other_account_layout");
		host.tap("right_button");
		host.type("add_account_password_input", "secret9");
		// A missing name keeps the form open.
		assertTrue(host.tap("confirm_button") instanceof SettingAccountAddAccountActivity);
		host.type("add_account_name_prompt_input", "erin");
		host.type("add_account_password_input", "abc");
		host.tap("confirm_button");
		// abc is refused as too simple.
		assertEquals(app.getString(R.string.password_error_too_simple), ShadowToast.getTextOfLatestToast());
		host.type("add_account_password_input", "secret9");
		host.type("add_account_email_input", "erin@");
		host.tap("confirm_button");
		// An email without a domain is refused for its format.
		assertEquals(app.getString(R.string.odm_error_Email_format_error), ShadowToast.getTextOfLatestToast());
		host.type("add_account_name_prompt_input", "alice");
		host.type("add_account_email_input", "");
		// A duplicate name, alice, is refused with the already exists toast and the form stays
		// open.
		assertTrue(host.tap("confirm_button") instanceof SettingAccountAddAccountActivity);
		assertEquals(app.getString(R.string.odm_error_user_already_exist), ShadowToast.getTextOfLatestToast());
		// Exactly one userAdd reached the box: the empty name, short password and bad email were
		// stopped before any call, and only the duplicate alice was sent and rejected.
		assertEquals(1, box.nas.calls().stream().filter(c -> c.startsWith("usermanager.userAdd")).count());
		// Two backs leave the add form and the accounts list, returning to the account settings
		// screen.
		host.tap("left_button");
		host.tap("left_button");
		host.tap("modify_account_password");
		host.type("setting_account_new_password_input", "admin2");
		// An empty old password keeps the form open without a call.
		assertTrue(host.tap("setting_confirm_button") instanceof SettingAccountModifyPasswordActivity);
		host.type("setting_account_old_password_input", "wrong1");
		assertTrue(host.tap("setting_confirm_button") instanceof SettingAccountModifyPasswordActivity);
		assertEquals(app.getString(R.string.odm_error_password_error), ShadowToast.getTextOfLatestToast());
		// Only the wrong old password reached the box, hence a single userPropertySet in the whole
		// call list.
		assertEquals(1, box.nas.calls().stream().filter(c -> c.startsWith("usermanager.userPropertySet")).count());
	}
}
