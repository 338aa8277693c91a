package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant JSON helpers: failures are logged and turned into -1, null or no-op instead of
 * being thrown.
 */
public class JsonHelper {
	private static final String TAG = "Utils";

	/**
	 * get md5 string.
	 * 
	 * @param para
	 *            md5 input.
	 * @return get md5 string.
	 */
	public static String MD5(String para) {
		String returnStr;
		// A null input returns null, and an unavailable digest returns "", so callers must handle
		// both.
		if (para != null) {
			MessageDigest messageDigest = null;

			try {
				messageDigest = MessageDigest.getInstance("MD5");
			} catch (Exception e) {
				Log.e("Utils", "MD5 failed", e);
				return "";
			}

			// Each char is cast to one byte, keeping only its low 8 bits; 'A' (0x41) becomes 0x41,
			// while characters above U+00FF lose their high byte.
			char[] inputCharArray = para.toCharArray();
			byte[] inputByteArray = new byte[inputCharArray.length];

			for (int i = 0; i < inputCharArray.length; i++) {
				inputByteArray[i] = (byte) inputCharArray[i];
			}

			byte[] outputByteArray = messageDigest.digest(inputByteArray);

			StringBuffer hexValue = new StringBuffer();

			for (int i = 0; i < outputByteArray.length; i++) {
				// Java bytes are signed, so the mask maps them to 0..255; (byte) 0xAB is -85 and
				// becomes 171.
				int val = ((int) outputByteArray[i]) & 0xff;
				// The pad keeps every byte at two hex digits, so 0x0a gives "0a" rather than "a"
				// and the 16-byte digest always yields 32 characters.
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}

			returnStr = hexValue.toString();
		} else
			returnStr = null;

		return returnStr;
	}

	/**
	 * Return the input if it is a JSON object, otherwise a JSON string like
	 * {"result":"-1","data":{"errorCode":"40001","error":"..."}}.
	 * @param jString input string.
	 * @return the input or the error result.
	 */
	public static String ensureJsonValue(String jString) {

		JSONObject js = null;
		try {
			// Any input that is not a JSON object, including a JSON array, falls through to the
			// fixed error result below.
			js = new JSONObject(jString);

		} catch (JSONException e) {

			Log.e("Utils", "it's not a json object, not support");
			js = null;
		}
		if (js == null) {
			return setSdkResult("-1", "40001",
					"No Json return value,unKnow Exception");
		}

		return jString;
	}

	/**
	 * get the device type.
	 * 
	 * @return get the device type.
	 */
	public static String getDeviceType() {
		return "phone";
	}

	/**
	 * get the device model.
	 * 
	 * @return get the device model.
	 */
	public static String getDeviceModel() {
		return "Android_Phone";
	}

	/**
	 * get int value from one JSONObject.
	 * 
	 * @param jObj
	 *            one JSONObject.
	 * @param name
	 *            key name.
	 * @return get one int value.
	 */
	public static int getIntFromJSONObject(JSONObject jObj, String name) {
		if (jObj != null && name != null) {
			// -1 is also returned for a missing or non-numeric key, so a stored -1 cannot be told
			// apart from a failure.
			int returnValue = -1;
			try {
				returnValue = jObj.getInt(name);
			} catch (JSONException e) {
				Log.e("Utils", "getIntFromJSONObject failed", e);
			}
			return returnValue;
		}
		return -1;
	}

	/**
	 * get string value from JSONObject.
	 * 
	 * @param jObj
	 *            input JSONObject.
	 * @param name
	 *            key name.
	 * @return get input string value.
	 */
	public static String getStringFromJSONObject(JSONObject jObj,
			String name) {
		if (jObj != null && name != null) {
			String returnStr = null;
			try {
				// A missing key yields null rather than an exception.
				returnStr = jObj.getString(name);
			} catch (JSONException e) {
				Log.e("Utils", "getStringFromJSONObject failed", e);
			}
			return returnStr;
		}
		return null;
	}

	/**
	 * get JSONArray from JSONObject.
	 * 
	 * @param jObj
	 *            input JSONObject.
	 * @param name
	 *            key name.
	 * @return get one JSONArray.
	 */
	public static JSONArray getJSONArrayFromJSONObject(JSONObject jObj,
			String name) {
		if (jObj != null && name != null) {
			JSONArray returnJSONArray = null;
			try {
				// A missing key, or a value that is not an array, returns null.
				returnJSONArray = jObj.getJSONArray(name);
			} catch (JSONException e) {
				Log.e("Utils", "getJSONArrayFromJSONObject failed", e);
				return null;
			}
			return returnJSONArray;
		} else
			return null;
	}

	/**
	 * get json object from input JSONArray.
	 * 
	 * @param jArray
	 *            input JSONArray.
	 * @param indx
	 *            index of input JSONArray.
	 * @return get one JSONObject.
	 */
	public static JSONObject getJSONObjectFromJSONArray(JSONArray jArray,
			int indx) {
		if (jArray != null) {
			JSONObject returnJSONObject = null;
			try {
				// An out-of-range index or an element that is not an object yields null.
				returnJSONObject = jArray.getJSONObject(indx);
			} catch (JSONException e) {
				Log.e("Utils", "getJSONObjectFromJSONArray failed", e);
			}
			return returnJSONObject;
		}
		return null;
	}

	/**
	 * get one string from input JSONArray.
	 * 
	 * @param jArray
	 *            input JSONArray.
	 * @param indx
	 *            index of input JSONArray.
	 * @return get one string from JSONArray.
	 */
	public static String getStringFromJSONArray(JSONArray jArray, int indx) {
		if (jArray != null) {
			String returnStr = null;
			try {
				returnStr = jArray.getString(indx);
			} catch (JSONException e) {
				Log.e("Utils", "getStringFromJSONArray failed", e);
			}
			return returnStr;
		}
		return null;
	}

	/**
	 * get json object form input string.
	 * 
	 * @param jsonString
	 *            input string.
	 * @return get one json object form input string.
	 */
	static public JSONObject getJSONObjectFromString(String jsonString) {
		if (jsonString != null) {
			JSONObject returnJSONObject = null;
			try {
				// Malformed text yields null, the same as a null input.
				returnJSONObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				Log.e("Utils", "getJSONObjectFromString failed", e);
				returnJSONObject = null;
			}
			return returnJSONObject;
		}
		return null;
	}

	/**
	 * put string to JSONObject.
	 * 
	 * @param jObj
	 *            json object.
	 * @param name
	 *            string name.
	 * @param data
	 *            string data.
	 */
	public static void putStringToJSONObject(JSONObject jObj, String name,
			String data) {
		// If any argument is null, nothing is written, so the key stays absent instead of holding
		// null.
		if (jObj != null && name != null && data != null) {
			try {
				jObj.put(name, data);
			} catch (JSONException e) {
				Log.e("Utils", "putStringToJSONObject failed", e);
			}
		}
	}

	/**
	 * put JSONObject to JSONObject.
	 * 
	 * @param jObj
	 *            json object.
	 * @param name
	 *            key name.
	 * @param data
	 *            json object to put.
	 */
	public static void putJSONObjectToJSONObject(JSONObject jObj,
			String name, JSONObject data) {
		if (jObj != null && name != null && data != null) {
			try {
				jObj.put(name, data);
			} catch (JSONException e) {
				Log.e("Utils", "putJSONObjectToJSONObject failed", e);
			}
		}
	}

	/**
	 * set sdk result.
	 *
	 * @param result
	 *            result.
	 * @param error
	 *            errorcode.
	 * @param info
	 *            sdk info.
	 * @return set sdk result.
	 */
	public static String setSdkResult(String result, String error, String info) {
		JSONObject resultObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		putStringToJSONObject(resultObj, "result", result);
		// "data" is added only when both error and info are non-null; setSdkResult("-1", "40001",
		// "x") gives {"result":"-1","data":{"errorCode":"40001","error":"x"}}, while a null info
		// gives just {"result":"-1"}.
		if (error != null && info != null) {
			putStringToJSONObject(dataObj, "errorCode", error);
			putStringToJSONObject(dataObj, "error", info);
			putJSONObjectToJSONObject(resultObj, "data", dataObj);
		}
		return resultObj.toString();
	}

}
