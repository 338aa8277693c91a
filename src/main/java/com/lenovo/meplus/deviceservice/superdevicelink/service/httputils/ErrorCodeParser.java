/*
 * Reads an integer "error_code" from a JSON body into the result's subcode, returning true when
 * that key exists; input that isn't a JSON object returns false.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeParser {
	private static final String ERROR_CODE = "error_code";

	public static boolean parse(String content, SFHttpRequestReult res) {

		boolean ret = false;

		try {
			JSONObject jsobject = new JSONObject(content);
			if (jsobject.has(ERROR_CODE)) {
				ret = true;
				res.subcode = jsobject.getInt(ERROR_CODE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
