/*
 * Stand-in for PsErrorInfo of the vendor account SDK: the text for a service error code.
 */
package com.lenovo.lsf.account;

import android.content.Context;

public class PsErrorInfo {
	public static String getErrorString(Context context, String code) {
		return "USS-0" + code;
	}
}
