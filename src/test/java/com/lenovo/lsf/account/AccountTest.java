package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FindDeviceActivity;
import com.lenovo.homecloud.Host;
import com.lenovo.lsf.account.model.LocationInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens, reached from the device search's account entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The sign-in service knows the account (its settings file holds it). */
	private SharedPreferences.Editor service() {
		return app.getSharedPreferences("lenovoid_service", Context.MODE_PRIVATE).edit();
	}

	/** The device search, then its account entry. */
	private void openAccountEntry() {
		host.start(new Intent(app, FindDeviceActivity.class));
		host.tap("lenovo_id_login");
	}

	private String string(String name) {
		return app.getString(PsLoginActivity.getIdentifier(app, "string", name));
	}

	@Test
	public void signInHandsTheTokenToTheAccountEntryAndShowsWhatIsWrong() {
		service().putString("password.ann@mail.example", "pw1").commit();
		openAccountEntry();
		assertTrue(host.top() instanceof PsLoginActivity);

		host.tap("lenovouser_login_button");
		assertEquals(string("lenovouser_login_error7"), host.text("lenovouser_error"));
		host.type("lenovouser_login_account", "ann@mail.example");
		host.tap("lenovouser_login_button");
		assertEquals(string("lenovouser_login_error2"), host.text("lenovouser_error"));

		host.type("lenovouser_login_password", "pw2");
		host.tap("lenovouser_login_button");
		host.settle(300);
		assertTrue(host.top() instanceof PsLoginActivity);
		assertEquals(string("lenovouser_login_error2"), host.text("lenovouser_error"));
		assertNull(PsAuthenServiceL.getUserName(app));

		host.type("lenovouser_login_password", "pw1");
		host.tap("lenovouser_login_button");
		assertTrue(host.settle(500) instanceof FindDeviceActivity);
		assertEquals("ann@mail.example", PsAuthenServiceL.getUserName(app));
		assertEquals("+Remote access", host.text("remote_access_text"));
		// the token went to the entry's listener, which registers with the device service
		assertNotNull(((BeaconApplication) app).getMeplus());
	}

	@Test
	public void registerInAChosenLocationWithTheCaptchaRefusesATakenName() {
		service().putString("password.ann@mail.example", "pw1").commit();
		openAccountEntry();
		host.tap("lenovouser_goto_register");

		assertTrue(host.tap("lenovouser_register_location") instanceof LocationChooseActivity);
		assertTrue(host.screen().contains("Germany"));
		host.tapItem("list", 3);
		String chosen = ((LocationInfo) ToolUtil.getLocations(app).get(3)).getName();
		assertTrue(host.top() instanceof PsLoginActivity);
		assertEquals(chosen, host.text("lenovouser_register_location"));

		host.type("lenovouser_register_account", "ann@mail.example");
		host.type("lenovouser_register_password", "pw1");
		host.type("lenovouser_register_password_again", "pw1");
		host.type("lenovouser_register_verifycode", captcha());
		host.tap("lenovouser_register_button");
		assertEquals(string("lenovouser_register_error2"), host.text("lenovouser_error"));

		host.type("lenovouser_register_account", "bob@mail.example");
		host.type("lenovouser_register_verifycode", captcha());
		host.tap("lenovouser_register_button");
		host.settle(1200);
		assertEquals(string("registersuccess_string_success"), ShadowToast.getTextOfLatestToast());
		assertEquals("bob@mail.example", host.text("lenovouser_login_account"));
		assertTrue(host.screen().contains(string("lenovouser_dialog_verifymail_sent")));
	}

	@Test
	public void myAccountShowsTheSignedInAccountAndSignsOut() {
		service().putString("password.ann@mail.example", "pw1").commit();
		LenovoIDSdkInnerDataCatche.addAccount(app, "ann@mail.example");
		LenovoIDSdkInnerDataCatche.setCommenData(app, "UserName", "ann@mail.example");
		openAccountEntry();
		assertTrue(host.settle(300) instanceof MyAccountActivity);
		assertEquals("ann@mail.example", host.text("myaccount_text_accountinfo"));
		assertEquals(string("myaccount_string_statusinfo_not_verify"), host.text("myaccount_text_statusinfo"));

		host.tap("title_menu");
		host.tap("logout");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle(500);
		assertEquals(string("lenovouser_userinfo_logouts"), ShadowToast.getTextOfLatestToast());
		assertNull(PsAuthenServiceL.getUserName(app));
	}

	/** The code on the captcha the screen shows, as the service keeps it. */
	private String captcha() {
		host.settle(200);
		String verifyId = ((PsLoginActivity) host.top()).VerifyId;
		return app.getSharedPreferences("lenovoid_service", Context.MODE_PRIVATE).getString("captcha." + verifyId, null);
	}
}
