/*
 * Stand-in for ToolUtil of the vendor account SDK: the locations to register in, and the one-key
 * (SMS) registration. The one-key service is not rebuilt: it hands out no key ("USS-0190"), so
 * the sign-in screen reports that one-key registration is not available and no SMS is sent.
 */
package com.lenovo.lsf.account;

import android.content.Context;

import com.lenovo.lsf.account.model.LocationInfo;
import com.lenovo.lsf.account.model.OneKeyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ToolUtil {
	/** The broadcast the sign-in screen listens on for the result of a registration SMS. */
	public static final String SMS_SENT_ACTION = "com.lenovo.lsf.account.SMS_SENT";
	private static final String NO_KEY = "USS-0190";

	/** The info of the last getOneKeyRegisterDataNew. */
	public static OneKeyInfo oneKeyInfo;

	/** The countries and regions, by their names in the device's language. */
	public static List getLocations(Context context) {
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		for (String code : Locale.getISOCountries()) {
			list.add(new LocationInfo(code, new Locale("", code).getDisplayCountry()));
		}
		Collections.sort(list, new Comparator<LocationInfo>() {
			public int compare(LocationInfo a, LocationInfo b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return list;
	}

	public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
		oneKeyInfo = new OneKeyInfo("", new ArrayList<String>(), null, null, NO_KEY);
		return oneKeyInfo;
	}

	public static String getOneKeyRegisterResultNew(Context context, String queryMessage) {
		return NO_KEY;
	}

	public static void sendMessage(Context context, String body, List numbers) {
	}
}
