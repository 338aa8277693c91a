/*
 * Stand-in for LenovoIDSdkInnerService, the vendor's account sign-in service as its SDK reaches
 * it. The sign-in service itself is not rebuilt: this plain stand-in keeps its accounts in a
 * private settings file on the device. It registers an account (checked against the captcha that
 * PsCaptServerToolkit handed out), signs a known account in with its password and hands out a
 * token per realm, refuses a wrong password or an unknown account with the service's error code,
 * and signs out. Third-party (Weibo) sign-in and mail verification are not offered.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;

import java.util.UUID;

public class LenovoIDSdkInnerService {
	private static final String FILE = "lenovoid_service";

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
		String stored = prefs(context).getString("password." + username, null);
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

	public static String getStData(Context context, String rid, String username) {
		for (String account : LenovoIDSdkInnerDataCatche.getAccounts(context)) {
			if (account.equals(username)) {
				return token(context, username, rid);
			}
		}
		return uss(ERROR_ACCOUNT_UNKNOWN);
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
