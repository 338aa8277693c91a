/*
 * Stand-in for LenovoIDSdkInnerDataCatche of the vendor's account sign-in SDK: the client-side
 * cache of the signed-in accounts, their per-account data and the SDK's common data, kept in a
 * private settings file.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class LenovoIDSdkInnerDataCatche {
	private static final String FILE = "lenovoid_data";
	private static final String ACCOUNTS = "accounts";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void setCommenData(Context context, String key, String value) {
		prefs(context).edit().putString("common." + key, value).commit();
	}

	static String getCommenData(Context context, String key) {
		return prefs(context).getString("common." + key, null);
	}

	public static String getUserData(Context context, String key, String account) {
		return prefs(context).getString("user." + account + "." + key, null);
	}

	public static void setUserData(Context context, String key, String value, String account) {
		prefs(context).edit().putString("user." + account + "." + key, value).commit();
	}

	/** The accounts signed in on this device, or an empty array. */
	public static String[] getAccounts(Context context) {
		Set<String> set = prefs(context).getStringSet(ACCOUNTS, new LinkedHashSet<String>());
		return set.toArray(new String[set.size()]);
	}

	static void addAccount(Context context, String account) {
		Set<String> set = new LinkedHashSet<String>(prefs(context).getStringSet(ACCOUNTS, new LinkedHashSet<String>()));
		set.add(account);
		prefs(context).edit().putStringSet(ACCOUNTS, set).commit();
	}

	/** Drops the account and its per-account data. */
	static void removeAccount(Context context, String account) {
		SharedPreferences sp = prefs(context);
		Set<String> set = new LinkedHashSet<String>(sp.getStringSet(ACCOUNTS, new LinkedHashSet<String>()));
		set.remove(account);
		SharedPreferences.Editor edt = sp.edit().putStringSet(ACCOUNTS, set);
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith("user." + account + ".")) {
				edt.remove(key);
			}
		}
		edt.commit();
	}
}
