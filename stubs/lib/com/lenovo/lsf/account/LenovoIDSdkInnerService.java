/*
 * Stand-in for LenovoIDSdkInnerService, the vendor's account sign-in service as its SDK reaches
 * it. The sign-in service itself is not rebuilt: this plain stand-in keeps its accounts in a
 * private settings file on the device (beside those given as settings
 * homecloud.account.<name>=<password>). It registers an account (checked against the captcha that
 * PsCaptServerToolkit handed out), signs a known account in with its password and hands out a
 * token per realm, refuses a wrong password or an unknown account with the service's error code,
 * and signs out. Third-party (Weibo) sign-in and mail verification are not offered. As the
 * vendor's cloud does, it makes the account's XMPP login when a device is first handed a token.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class LenovoIDSdkInnerService {
	private static final String FILE = "lenovoid_service";
	/** The cloud's record of the XMPP logins it made, "<account> <password>" a line, for the account's devices on this machine. */
	private static final File XMPP_LOGINS = new File(System.getProperty("java.io.tmpdir"), "homecloud-xmpp-logins");

	/** Error codes of the service: registration answers the number, sign-in "USS-0" + number. */
	static final int ERROR_ACCOUNT_INVALID = 100;
	static final int ERROR_PASSWORD_WRONG = 101;
	static final int ERROR_ACCOUNT_UNKNOWN = 103;
	static final int ERROR_ACCOUNT_TAKEN = 104;
	static final int ERROR_CAPTCHA_WRONG = 140;
	static final int ERROR_PASSWORD_INVALID = 170;
	static final int ERROR_THIRD_PARTY = 220;

	/** True while a sign-out runs. */
	public static volatile boolean isLogoutting = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static String uss(int code) {
		return "USS-0" + code;
	}

	/** Keeps the code shown on a captcha under its verify id. */
	static void putCaptcha(Context context, String verifyId, String code) {
		prefs(context).edit().putString("captcha." + verifyId, code).commit();
	}

	public static int registerAccountNew(Context context, String username, String password,
			String verifyId, String verifyCode, String locationId) {
		SharedPreferences sp = prefs(context);
		if (TextUtils.isEmpty(username)) {
			return ERROR_ACCOUNT_INVALID;
		}
		if (TextUtils.isEmpty(password)) {
			return ERROR_PASSWORD_INVALID;
		}
		String code = sp.getString("captcha." + verifyId, null);
		if (code == null || !code.equalsIgnoreCase(verifyCode)) {
			return ERROR_CAPTCHA_WRONG;
		}
		if (sp.contains("password." + username)) {
			return ERROR_ACCOUNT_TAKEN;
		}
		sp.edit().remove("captcha." + verifyId).putString("password." + username, password).commit();
		return 0;
	}

	/** 0 when the account is known and the password is right, else the error code. */
	private static int check(Context context, String username, String password) {
		if (TextUtils.isEmpty(username)) {
			return ERROR_ACCOUNT_INVALID;
		}
		String stored = prefs(context).getString("password." + username, System.getProperty("homecloud.account." + username));
		if (stored == null) {
			return ERROR_ACCOUNT_UNKNOWN;
		}
		return stored.equals(password) ? 0 : ERROR_PASSWORD_WRONG;
	}

	/**
	 * Signs the account in: the result data is the account's token, or the error code "USS-0...".
	 */
	public static LoginResultInfo loginUser(Context context, String username, String password,
			boolean savePassword, boolean byPassword, String rid) {
		int ret = check(context, username, password);
		if (ret != 0) {
			return new LoginResultInfo(uss(ret), username);
		}
		LenovoIDSdkInnerDataCatche.addAccount(context, username);
		LenovoIDSdkInnerDataCatche.setUserData(context, "LoginTime",
				String.valueOf(System.currentTimeMillis()), username);
		return new LoginResultInfo(token(context, username, "uss"), username);
	}

	/** The token of a signed-in account for the realm, made on first request. */
	private static synchronized String token(Context context, String username, String realm) {
		SharedPreferences sp = prefs(context);
		String key = "st." + username + "." + realm;
		String st = sp.getString(key, null);
		if (st == null) {
			st = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(key, st).commit();
		}
		return st;
	}

	/** The realm's token of a signed-in account: the device logs in to XMPP with it and its id. */
	public static String getStData(Context context, String rid, String username) {
		for (String account : LenovoIDSdkInnerDataCatche.getAccounts(context)) {
			if (account.equals(username)) {
				String st = token(context, username, rid);
				xmppLogin(context, username, st + "," + SFUtils.getDeviceID(context));
				return st;
			}
		}
		return uss(ERROR_ACCOUNT_UNKNOWN);
	}

	/** A key of sdk_config.ini's [xmpp] (an asset; the other sections have other keys), or its setting homecloud.xmpp.<key>. */
	private static String xmppSetting(Context context, String key) {
		Properties ini = new Properties();
		try (InputStream in = context.getAssets().open("sdk_config.ini")) {
			ini.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return System.getProperty("homecloud.xmpp." + key, ini.getProperty(key));
	}

	/**
	 * Makes the account's login on the XMPP server that sdk_config.ini names by in-band
	 * registration, with the password of the device, and records it for the account's other
	 * devices. A login that is there already, or in the record, stays as it is.
	 */
	private static synchronized void xmppLogin(Context context, String username, String password) {
		if (xmppPassword(username) != null) {
			return;
		}
		ConnectionConfiguration cc = new ConnectionConfiguration(xmppSetting(context, "serverip"),
				Integer.parseInt(xmppSetting(context, "serverport")), xmppSetting(context, "serverdomain"));
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection xmpp = new XMPPConnection(cc);
		try {
			xmpp.connect();
			xmpp.getAccountManager().createAccount(username.replace("@", "\\40"), password);
			try (FileOutputStream out = new FileOutputStream(XMPP_LOGINS, true)) {
				out.write((username + " " + password + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (XMPPException | IOException e) {
			// the login is there already, or the server cannot be reached
		} finally {
			xmpp.disconnect();
		}
	}

	/** The password of the account's XMPP login as the cloud made it last, or null. */
	public static String xmppPassword(String username) {
		String password = null;
		try {
			for (String line : Files.readAllLines(XMPP_LOGINS.toPath())) {
				if (line.startsWith(username + " ")) {
					password = line.substring(username.length() + 1);
				}
			}
		} catch (IOException none) {
			// no login made yet
		}
		return password;
	}

	/** Drops the account's tokens so that the next request hands out new ones. */
	static void renewStData(Context context, String username) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor edt = sp.edit();
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith("st." + username + ".")) {
				edt.remove(key);
			}
		}
		edt.commit();
	}

	/** Asks for the account's verification mail: 0 when the account and password are right. */
	public static int getVerifyInfo(Context context, String username, String password) {
		return check(context, username, password);
	}

	/** "0", not verified (mail verification is not offered), or an unknown account's error code. */
	public static String getverificationstatus(Context context, String username) {
		if (!prefs(context).contains("password." + username)) {
			return uss(ERROR_ACCOUNT_UNKNOWN);
		}
		return "0";
	}

	public static void logout(Context context, String username) {
		isLogoutting = true;
		try {
			renewStData(context, username);
			LenovoIDSdkInnerDataCatche.removeAccount(context, username);
		} finally {
			isLogoutting = false;
		}
	}

	/** The third party's app key and callback url: none, as third-party sign-in is not offered. */
	public static ThirdPartyInfo getAppKey(Context context, String name) {
		return new ThirdPartyInfo("", "");
	}

	/** Third-party sign-in is not offered. */
	public static LoginResultInfo thirdSsoLogin(Context context, String username, String token,
			String appKey, String name) {
		return new LoginResultInfo(uss(ERROR_THIRD_PARTY), username);
	}
}
