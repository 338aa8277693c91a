/*
 * Maps error status strings to enum constants: each constant carries a string code, a static table
 * built from values() looks codes up, and any unknown or null code resolves to OK.
 */
package com.pv.twonky.mediacontrol;

import java.util.HashMap;
import java.util.Map;

public enum RendererErrorStatus {
	OK("OK"),
	ERROR_OCCURRED("ERROR_OCCURRED"),
	ERROR_FOREIGN_STOP("ERROR_FOREIGN_STOP"),
	/**
	 * This code string differs from the constant name, so lookups must use getStringCode, not
	 * name().
	 */
	ERROR_HDMI_MIRRORING_DETECTED("ERROR_HDMI_DETECTED"),
	ERROR_CONTEXT_ACTIVITY_REQUIRED("ERROR_CONTEXT_ACTIVITY_REQUIRED");

	private String mString;

	private static Map sMap = new HashMap();

	static
	{
		RendererErrorStatus[] values = RendererErrorStatus.values();

		for (RendererErrorStatus v: values)
			sMap.put(v.mString, v);
	}
	
	private RendererErrorStatus(String string) {
		mString = string;
	}

	static RendererErrorStatus getRendererErrorStatus(String errorStatus)
	{
		RendererErrorStatus result = (RendererErrorStatus) sMap.get(errorStatus);
		
		return (result == null) ? OK : result;
	}

	public String getStringCode() {
		return mString;
	}
	
}
