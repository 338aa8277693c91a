/*
 * Stand-in for PsAuthenServiceL, the vendor account SDK's entry point for apps: the signed-in
 * account, a token (ST) for a realm, and the account screens. With no account signed in, a token
 * request opens PsLoginActivity, which reports the outcome to the listener.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PsAuthenServiceL {

	public interface OnAuthenListener {
		void onFinished(boolean success, String st);
	}

	/** The signed-in account, or null. */
	public static String getUserName(Context context) {
		String name = LenovoIDSdkInnerDataCatche.getCommenData(context, "UserName");
		if (name != null) {
			for (String account : LenovoIDSdkInnerDataCatche.getAccounts(context)) {
				if (account.equals(name)) {
					return name;
				}
			}
		}
		return null;
	}

	/** The realm's token of the signed-in account (a new one with renew), or null. */
	public static String getStData(Context context, String realm, boolean renew) {
		String name = getUserName(context);
		if (name == null) {
			return null;
		}
		if (renew) {
			LenovoIDSdkInnerService.renewStData(context, name);
		}
		String st = LenovoIDSdkInnerService.getStData(context, realm, name);
		return st.startsWith("USS") ? null : st;
	}

	/**
	 * Hands the realm's token to the listener; with no account signed in, the sign-in screen
	 * opens first and reports when it closes.
	 */
	public static void getStData(Context context, String realm, OnAuthenListener listener, boolean renew) {
		String st = getStData(context, realm, renew);
		if (st != null) {
			listener.onFinished(true, st);
			return;
		}
		PsLoginActivity.mListener = listener;
		Intent intent = new Intent(context, PsLoginActivity.class);
		intent.putExtra("rid", realm);
		start(context, intent);
	}

	/** The signed-in account's page, or the sign-in screen. */
	public static void showAccountPage(Context context, String realm) {
		String name = getUserName(context);
		Intent intent;
		if (name != null) {
			intent = new Intent(context, MyAccountActivity.class);
			intent.putExtra("account", name);
		} else {
			intent = new Intent(context, PsLoginActivity.class);
		}
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
