/*
 * Talks to a device-link web service over HTTP for the local device. Each network method first
 * reads the access token from the "config.xml" shared preferences and returns an empty list, null
 * or false without any request when that token is empty. Otherwise it builds a URL, query or form
 * body on the base address from getConfig and sends it through SFHttpRequest. Fetch methods turn
 * JSON replies into SFDeviceInfo or SFServiceInfo objects through the private parsers. Upload and
 * update methods report success only when the reply is HTTP 200 and ErrorCodeParser leaves subcode
 * at 0.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.meplus.deviceservice.MacsInfo;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.ErrorCodeParser;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.SFHttpRequest;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.SFHttpRequestReult;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.MessageGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFHttpDeviceDiscover {

	/**
	 * Log tag used by every log line here except the push-ticket line in updatePt, which uses its
	 * own tag.
	 */
	private static final String TAG = "superdevicelink1";
	/**
	 * Default base address, used by getConfig only when the core config returns null.
	 */
	private static final String HOST_NAME = "http://devicelink.example/api/v1";
	private static LogUtils mLog = LogUtils.getLogUtils();
	/**
	 * Static and shared by all callers; getAccessToken and getUserId reassign it on every call, so
	 * it only ever holds the last preferences looked up.
	 */
	private static SharedPreferences mPrefs;

	/**
	 * Returns "" when no token is stored. Callers treat an empty token as the signal to skip the
	 * request.
	 */
	public static String getAccessToken(Context context) {
		mPrefs = context.getSharedPreferences("config.xml",
				Context.MODE_PRIVATE);
		return mPrefs.getString("accessToken", "");
	}

	/**
	 * Fetches the devices of groupID and returns a raw List of SFDeviceInfo. The list is empty
	 * when there is no token, the status is not 200 or the body holds "error_code". Otherwise
	 * parseDevicesResult fills it.
	 */
	public static List getDevices(Context pCx, String groupID) {
		List<SFDeviceInfo> devices = new ArrayList<SFDeviceInfo>();

		String userId = SFHttpDeviceDiscover.getUserId(pCx);
		String token = SFHttpDeviceDiscover.getAccessToken(pCx);
		if (TextUtils.isEmpty(token)) {
			return devices;
		}
		
		// With base "B", token "t", user "u" and group "g", the URL becomes
		// "B/device/?token=t&userID=u&device_id=g". The values are appended as they are, with no
		// form encoding.
		StringBuffer request = new StringBuffer();
		request.append(getConfig(pCx) + "/device/?");
		request.append("token=").append(token);
		request.append("&userID=").append(userId);
		request.append("&device_id=").append(groupID);


		SFHttpRequest httprequest = new SFHttpRequest(false);
		// the access token is masked in the log
		mLog.printAndSave(TAG, "getDevices" + "--------------> " + request.toString().replace(token, "***"));
	      
		SFHttpRequestReult respond = httprequest.executeHttpGet(pCx,
			request.toString());
		mLog.printAndSave(TAG, "getDevices" + "--------------> " + respond.code);
		// Only a 200 reply is parsed. Any other status yields the still-empty list.
		if (respond.code == 200) {
			parseDevicesResult(respond.body, devices);
		} else {
			return devices;
		}

		return devices;
	}

	/**
	 * Reads "userID" from the same preferences file and returns "" when it is absent. Unlike the
	 * token, no caller checks it before appending it to a request.
	 */
	public static String getUserId(Context context) {
		mPrefs = context.getSharedPreferences("config.xml",
				Context.MODE_PRIVATE);
		return mPrefs.getString("userID", "");
	}

	/**
	 * Looks a device up by device_id and passes a null result type, so parserReult reads the
	 * reply's "data" object. Returns null when there is no token, the status is not 200 or parsing
	 * fails.
	 */
	public static SFDeviceInfo getDeviceInfo(Context context, String deviceId, String key) {
		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		
		SFHttpRequest httprequest = new SFHttpRequest(false);
		// Builds "B/device/profile/?device_id=<id>&token=<token>". The deviceId is appended
		// unencoded.
		StringBuffer request_str = new StringBuffer(getConfig(context));
		request_str.append("/device/profile/?device_id=");
		request_str = new StringBuffer(request_str.toString() + deviceId);
		request_str = new StringBuffer(request_str.toString() + "&token=" + token);
	      
		// the access token is masked in the log
		mLog.printAndSave(TAG, "getDeviceInfo " + deviceId + " --------------> " + request_str.toString().replace(token, "***"));
		SFHttpRequestReult respond = httprequest.executeHttpGet(context,
			request_str.toString());
		mLog.printAndSave(TAG, "getDeviceInfo " + deviceId + " --------------> " + respond.code);
		if (respond.code == 200) {
			mLog.printAndSave(TAG, respond.body);
			return parserReult(respond.body, null);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup keyed by targetDeviceID. The "content" type makes parserReult read a string
	 * field named "content" and parse that string as its own JSON object.
	 */
	public static SFDeviceInfo getDeviceInfo(Context context, String deviceId) {
		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		
		SFHttpRequest httprequest = new SFHttpRequest(false);
		StringBuffer request_str = new StringBuffer(getConfig(context));
		request_str.append("/device/profile/?targetDeviceID=");
		request_str = new StringBuffer(request_str.toString() + deviceId);
		request_str = new StringBuffer(request_str.toString() + "&token=" + token);
	      
		// the access token is masked in the log
		mLog.printAndSave(TAG, "getDeviceInfo " + deviceId + " --------------> " + request_str.toString().replace(token, "***"));
		SFHttpRequestReult respond = httprequest.executeHttpGet(context,
			request_str.toString());
		mLog.printAndSave(TAG, "getDeviceInfo " + deviceId + " --------------> " + respond.code);
		if (respond.code == 200) {
			mLog.printAndSave(TAG, respond.body);
			return parserReult(respond.body, "content");
		} else {
			return null;
		}
	}

    
	/**
	 * Posts the device profile as form pairs to the PUT-style profile endpoint. Optional fields go
	 * only when they are non-empty, followed by values taken from the running system. Returns true
	 * only on HTTP 200 with subcode 0.
	 */
	public static boolean uploadDeviceInfo(Context context, SFDeviceInfo deviceInfo) {
		boolean result = false;
		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			mLog.printAndSave(TAG, "--------------the UST is empty!!!!!!!!!!!!!!!!!");
			return result;
		}

		List<NameValuePair> mParams = new ArrayList<NameValuePair>();

		// An empty or null field is left out of the form rather than sent blank.
		if(!TextUtils.isEmpty(deviceInfo.m_pDeviceId))
		{
			mParams.add(new BasicNameValuePair("device_id",
					deviceInfo.m_pDeviceId));
		}
		mParams.add(new BasicNameValuePair("token", token));
		if(!TextUtils.isEmpty(deviceInfo.m_pLenovoId))
		{
			mParams.add(new BasicNameValuePair("device_lenovoid",
					deviceInfo.m_pLenovoId));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_deviceAlias))
		{
			mParams.add(new BasicNameValuePair(
					"device_alias", deviceInfo.m_deviceAlias));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_pDeviceType))
		{
			mParams.add(new BasicNameValuePair(
					"device_type", deviceInfo.m_pDeviceType));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_pModel))
		{
			// The key is spelled "device_modle", the same spelling parseDevicesResult reads back.
			mParams.add(new BasicNameValuePair("device_modle",
					deviceInfo.m_pModel));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_ip))
		{
			mParams.add(new BasicNameValuePair(
					"device_ip", deviceInfo.m_ip));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_protocolVersion))
		{
			mParams.add(new BasicNameValuePair(
					"device_protocol_version", deviceInfo.m_protocolVersion));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_devicePublicIp))
		{
			mParams.add(new BasicNameValuePair(
					"device_publicip", deviceInfo.m_devicePublicIp));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_deviceNetType))
		{
			mParams.add(new BasicNameValuePair(
					"device_nettype", deviceInfo.m_deviceNetType));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_deviceLongitude))
		{
			mParams.add(new BasicNameValuePair(
					"device_longitude", String.valueOf(deviceInfo.m_deviceLongitude)));
		}
		if(!TextUtils.isEmpty(deviceInfo.m_deviceLatitude))
		{
			mParams.add(new BasicNameValuePair(
					"device_latitude", String.valueOf(deviceInfo.m_deviceLatitude)));
		}
		
		// The LAN port is always sent, as its decimal text.
		mParams.add(new BasicNameValuePair(
				"device_lanport", String.valueOf(deviceInfo.m_LanPort)));
		
		String deviceManufacturer = android.os.Build.MANUFACTURER;
		mParams.add(new BasicNameValuePair("deviceManufacturer", deviceManufacturer));
		
		String deviceBrand = android.os.Build.BRAND;
		mParams.add(new BasicNameValuePair("deviceBrand", deviceBrand));
		
		// Language and country joined by a dash, for example "en" and "US" give "en-US".
		String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		mParams.add(new BasicNameValuePair("lang", lang));
		
		mParams.add(new BasicNameValuePair("os", "android"));
		
		String osVersion = android.os.Build.VERSION.RELEASE;
		mParams.add(new BasicNameValuePair("osVersion", osVersion));
		
		int sdkVersion = Build.VERSION.SDK_INT;
		mParams.add(new BasicNameValuePair("sdkVersion", String.valueOf(sdkVersion)));
		
		// Reads pixel width, pixel height and density from the application context's display
		// metrics.
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		mParams.add(new BasicNameValuePair("horizontalResolution", String.valueOf(width)));
		mParams.add(new BasicNameValuePair("verticalResolution", String.valueOf(height)));
		mParams.add(new BasicNameValuePair("dpi", String.valueOf(dm.densityDpi)));
		
		mParams.add(new BasicNameValuePair("deviceIdType", "defaultType"));
		
		// clientVersion is added only when the package lookup succeeds. On NameNotFoundException
		// the trace is printed and the upload goes on without it.
		try {
			PackageInfo pi=context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mParams.add(new BasicNameValuePair("clientVersion", pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String packageName = context.getPackageName();
		mParams.add(new BasicNameValuePair("packageName", packageName));
		
		// A fixed channel value sent with every profile upload.
		mParams.add(new BasicNameValuePair("channel", String.valueOf(17085)));
		
		SFHttpRequest httprequest = new SFHttpRequest(false);

		StringBuffer request = new StringBuffer(getConfig(context));
		
		request.append("/device/profile/");
		// The request travels as a POST, and the "_method=put" query flag tells the server to
		// treat it as a PUT.
		request.append("?_method=put");
		
		// Only the URL is logged. The token travels in the form pairs, so it does not appear in
		// this line.
		mLog.printAndSave(TAG, "uploadDeviceInfo" + "--------------> " + request.toString());
		SFHttpRequestReult respond = httprequest.executeHttpPost(context,
			request.toString(), mParams, "");
		mLog.printAndSave(TAG, "uploadDeviceInfo" + "--------------> " + respond.code);
		if (respond.code == 200) {
			// ErrorCodeParser reads the body into respond, and a subcode of 0 is taken as success.
			ErrorCodeParser.parse(respond.body, respond);
			if (respond.subcode == 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Same endpoint and success rule as the other overload, but the form carries only "deviceID"
	 * (camel case), the token and the text that MessageGenerator builds from the device.
	 */
	public static boolean uploadDeviceInfo(Context context, EnhanceDevice device) {
		boolean result = false;
		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			mLog.printAndSave(TAG, "--------------the UST is empty!!!!!!!!!!!!!!!!!");
			return result;
		}

		List<NameValuePair> mParams = new ArrayList<NameValuePair>();

		// device.getDeviceInfo() is dereferenced here without a null check.
		String deviceId = device.getDeviceInfo().m_pDeviceId;
		if(!TextUtils.isEmpty(deviceId))
		{
			mParams.add(new BasicNameValuePair("deviceID", deviceId));
		}
		mParams.add(new BasicNameValuePair("token", token));

		String content = MessageGenerator.getDeviceInfo(device);
		mParams.add(new BasicNameValuePair("content", content));

		SFHttpRequest httprequest = new SFHttpRequest(false);

		StringBuffer request = new StringBuffer(getConfig(context));

		request.append("/device/profile/");
		request.append("?_method=put");

		mLog.printAndSave(TAG, "uploadDeviceInfo" + "--------------> " + request.toString());
		SFHttpRequestReult respond = httprequest.executeHttpPost(context,
			request.toString(), mParams, "");
		mLog.printAndSave(TAG, "uploadDeviceInfo" + "--------------> " + respond.code);
		if (respond.code == 200) {
			ErrorCodeParser.parse(respond.body, respond);
			if (respond.subcode == 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Reads key/value entries stored under groupID. Returns null when there is no token or the
	 * status is not 200. Otherwise it returns parseResult's list, which is never null but may be
	 * empty.
	 */
	public static List getServices(Context pCx, List keys,String groupID,String device_id) {
		List services = null;

		SFHttpDeviceDiscover.getUserId(pCx);
		String token = SFHttpDeviceDiscover.getAccessToken(pCx);
		if (TextUtils.isEmpty(token)) {
			return services;
		}
		
		StringBuffer request = new StringBuffer();
		request.append(getConfig(pCx) + "/device/kv/?device_id=")
			.append(groupID);
		request.append("&token=").append(token);

		// Keys are joined with commas and no trailing comma, so ["a","b","c"] gives "&keys=a,b,c".
		// Each element is cast to String, so any other element type throws ClassCastException.
		if (null != keys && !keys.isEmpty()) {
			request.append("&keys=");
			int size = keys.size();
			for (int i = 0; i < size; ++i) {
				String key = (String) keys.get(i);
				if (i == size - 1) {
					request.append(key);
				} else {
					request.append(key).append(",");
				}
			}

		}

		SFHttpRequest httprequest = new SFHttpRequest(false);
		// the access token is masked in the log
		mLog.printAndSave(TAG, "getServices" + "--------------> " + request.toString().replace(token, "***"));
	        
		SFHttpRequestReult respond = httprequest.executeHttpGet(pCx,
			request.toString());
		mLog.printAndSave(TAG, "getServices" + "--------------> " + respond.code);
		if (respond.code == 200) {
			services = parseResult(respond.body);
		} else {
			return services;
		}

		return services;
	}

	/**
	 * Stores one service as a single key[]/value[] pair, using the service name as key and the
	 * service id as value. Returns true only on HTTP 200 with subcode 0.
	 */
	public static boolean updateService(Context pCx,
			SFServiceInfo serviceInfo,String groupID) {
		boolean result = false;

		String userId = SFHttpDeviceDiscover.getUserId(pCx);
		String token = SFHttpDeviceDiscover.getAccessToken(pCx);
		if (TextUtils.isEmpty(token)) {
			return result;
		}
		
		StringBuffer request = new StringBuffer();
		// Every value except userID goes through formEncode. With group "g", name "s" and id "1",
		// the body is "device_id=g&token=t&userID=u&key[]=s&value[]=1".
		request.append("device_id=").append(formEncode(groupID));
		request.append("&").append("token=").append(formEncode(token));
		request.append("&").append("userID=").append(userId);
		request.append("&").append("key[]=").append(formEncode(serviceInfo.getServiceName()));
		request.append("&").append("value[]=").append(formEncode(serviceInfo.getServiceId()));

		SFHttpRequest httprequest = new SFHttpRequest(false);
		
		StringBuffer requestUrl = new StringBuffer(getConfig(pCx));
		requestUrl.append("/device/kv/");
		requestUrl.append("?_method=put");
		mLog.printAndSave(TAG, "updateService" + "--------------> " + requestUrl.toString());
        // This overload of executeHttpPost takes the body as a ready-made string instead of a
        // NameValuePair list.
        SFHttpRequestReult respond = httprequest.executeHttpPost(pCx,
				requestUrl.toString(), request.toString());
		mLog.printAndSave(TAG, "updateService" + "--------------> " + respond.code);
		if (respond.code == 200) {
			ErrorCodeParser.parse(respond.body, respond);
			if (respond.subcode == 0) {
				result = true;
			}
		} else {
			return result;
		}


		return result;
	}
	
	/**
	 * Stores many services in one request. A null serviceList throws NullPointerException once the
	 * token check has passed.
	 */
	public static boolean updateServices(Context context, List serviceList,String groupID) {
		boolean result = false;

		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			return result;
		}
	
		// The token check comes first, so an empty list returns false when there is no token and
		// true without any request when there is one.
		if (serviceList.isEmpty()) {
			return true;
		}
		
		StringBuffer request = new StringBuffer();
		request.append("device_id=").append(formEncode(groupID));
		request.append("&").append("token=").append(formEncode(token));
		int size = serviceList.size();
		// All key[] pairs are written first, then all value[] pairs, in the same list order. For
		// example (n1,i1),(n2,i2) gives "&key[]=n1&key[]=n2&value[]=i1&value[]=i2", so the i-th
		// key matches the i-th value.
		for (int i = 0; i < size; ++i) {
			SFServiceInfo serviceInfo = (SFServiceInfo)serviceList.get(i);
			request.append("&").append("key[]=").append(formEncode(serviceInfo.getServiceName()));
		}
		
		for (int i = 0; i < size; ++i) {
			SFServiceInfo serviceInfo = (SFServiceInfo) serviceList.get(i);
			request.append("&").append("value[]=").append(formEncode(serviceInfo.getServiceId()));
		}
		
		SFHttpRequest httprequest = new SFHttpRequest(false);
		
		StringBuffer requestUrl = new StringBuffer(getConfig(context));
		requestUrl.append("/device/kv/");
		requestUrl.append("?_method=put");
		mLog.printAndSave(TAG, "updateServices " + "--------------> " + requestUrl.toString());
        SFHttpRequestReult respond = httprequest.executeHttpPost(context, requestUrl.toString(), request.toString());
		mLog.printAndSave(TAG, "updateServices " + "--------------> " + respond.code);
		if (respond.code == 200) {
			ErrorCodeParser.parse(respond.body, respond);
			if (respond.subcode == 0) {
				result = true;
			}
		} else {
			return result;
		}

		return result;
	}
		
	/**
	 * Stores pt on the intra key/value endpoint under the key "<groupID>_pushticket", so group "g"
	 * uses "g_pushticket". Values go into the body without formEncode.
	 */
	public static boolean updatePt(Context context, String pt,String groupID) {
		boolean result = false;

		String userId = SFHttpDeviceDiscover.getUserId(context);
		String token = SFHttpDeviceDiscover.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			return result;
		}

		StringBuffer request = new StringBuffer();
		request.append("device_id=").append(groupID);
		request.append("&").append("token=").append(token);
		request.append("&").append("userID=").append(userId);
		request.append("&").append("key=")
			.append(groupID + "_pushticket");
		request.append("&").append("value=").append(pt);

		SFHttpRequest httprequest = new SFHttpRequest(false);
		
		StringBuffer requestUrl = new StringBuffer(getConfig(context));
		requestUrl.append("/device/intra/kv/");
		requestUrl.append("?_method=put");
         
        SFHttpRequestReult respond = httprequest.executeHttpPost(context, requestUrl.toString(), request.toString());
		
		// Logs the raw response body under a separate tag, before the status code is checked.
		mLog.printAndSave("MePlusPushProcessAgent", "pt = " + pt + " deviceid=" + groupID + 
				" result=" + respond.body + " key=" + groupID + "_pushticket");
		mLog.printAndSave(TAG, "updatePt" + "--------------> " + respond.code);
		if (respond.code == 200) {
			ErrorCodeParser.parse(respond.body, respond);
			if (respond.subcode == 0) {
				result = true;
			}
		} else {
			return result;
		}

		return result;
	}
	
	/**
	 * Base URL for every request, read from the "meplus_web" entry of the "[web]" section of the
	 * core config. Falls back to HOST_NAME only when that read returns null.
	 */
	private static String getConfig(Context context){
		String configContent = SFUtils.getCoreConfig(context,"meplus_web", "[web]");
		if(configContent == null)
		{
			configContent = HOST_NAME;
		}
		return configContent;
	}
		
	/**
	 * URL-encodes the value as UTF-8 form data, so "a b&c" becomes "a+b%26c". A null value becomes
	 * the text "null" through String.valueOf. If UTF-8 were unsupported, the raw text would be
	 * returned.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Appends devices to the caller's list. A body containing "error_code" adds nothing. A missing
	 * "data" array makes getJSONArray throw, and the catch below keeps any devices already added.
	 */
	private static void parseDevicesResult(String content, List devices) {
		try {
			JSONObject json = new JSONObject(content);

			if (!json.has("error_code")) {
				JSONArray dataArray = json.getJSONArray("data");
				if (dataArray != null) {
					int deviceSize = dataArray.length();
					for (int i = 0; i < deviceSize; ++i) {
						JSONObject deviceJson = dataArray.getJSONObject(i);
						// getString throws when "device_id" is missing, which ends the whole loop.
						// A present but empty id only skips that entry.
						String deviceID = deviceJson
							.getString("device_id");
						//have no device id, discard
						if(TextUtils.isEmpty(deviceID))
						{
							continue;
						}
						
						SFDeviceInfo device = new SFDeviceInfo();

						device.m_pDeviceId = deviceID;
						// optString yields "" for any missing field, so these fields are never
						// null.
						device.m_deviceAlias = deviceJson
							.optString("device_alias");
						device.m_pDeviceType = deviceJson
							.optString("device_type");
						device.m_pModel = deviceJson
							.optString("device_modle");
						device.m_ip = deviceJson
							.optString("device_ip");
						device.m_protocolVersion = deviceJson
							.optString("device_protocol_version");
						device.m_devicePublicIp = deviceJson
							.optString("device_publicip");
						device.m_deviceNetType = deviceJson
							.optString("device_nettype");
						device.m_deviceLongitude = deviceJson
							.optString("device_longitude");
						device.m_deviceLatitude = deviceJson
							.optString("device_latitude");
						// Each listed device starts out as "offline". This parser never marks a
						// device online.
						device.m_pStatus = "offline";
						
						devices.add(device);
					}
				} else {
					return;
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a list that is never null. It is empty when the body holds either "error_code" or
	 * "errorCode". Entries with an empty key or value are skipped. A missing "key" or "value"
	 * field throws and stops the loop, keeping the services already added.
	 */
	private static List parseResult(String content) {
		List services = new ArrayList();

		try {
			JSONObject json = new JSONObject(content);

			if (json.has("error_code")
				|| json.has("errorCode")) {
				return services;
			}
			JSONArray dataArray = json.getJSONArray("data");
			if (dataArray != null) {
				int serviceSize = dataArray.length();
				for (int i = 0; i < serviceSize; ++i) {
					JSONObject serviceJson = dataArray.getJSONObject(i);
					String name = serviceJson.getString("key");
					String id = serviceJson.getString("value");
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
						continue;
					}
					SFServiceInfo service = new SFServiceInfo();
					service.setServiceName(name);
					service.setServiceId(id);
					services.add(service);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return services;
	}

	/**
	 * A null resultType reads the "data" object. Any non-null value, whatever its text, reads the
	 * "content" string instead and parses it again as JSON. Returns null on "error_code", empty
	 * content or a JSONException.
	 */
	private static SFDeviceInfo parserReult(String result, String resultType) {
		try {
			JSONObject rootJson = new JSONObject(result);
			if (rootJson.has("error_code")) {
				return null;
			}

			JSONObject devInfo = null;
			if (null != resultType) {
				String content = rootJson.getString("content");
				if (TextUtils.isEmpty(content)) {
					return null;
				}

				devInfo = new JSONObject(content);
			} else {
				devInfo = rootJson.getJSONObject("data");
			}

			SFDeviceInfo device = new SFDeviceInfo();
			// Each field is set only when its key is present, so absent keys leave the
			// SFDeviceInfo defaults in place.
			if (devInfo.has("user_uid")) {
				device.m_pUserUid = devInfo
						.getString("user_uid");
			}
			if (devInfo.has("device_lenovoid")) {
				device.m_pLenovoId = devInfo.getString("device_lenovoid");
			}
			if (devInfo.has("device_id")) {
				device.m_pDeviceId = devInfo.getString("device_id");
			}
			if (devInfo.has("device_alias")) {
				device.m_deviceAlias = devInfo.getString("device_alias");
			}
			if (devInfo.has("device_type")) {
				device.m_pDeviceType = devInfo.getString("device_type");
			}
			// This reads "device_model", while uploads and the device list use "device_modle".
			if (devInfo.has("device_model")) {
				device.m_pModel = devInfo.getString("device_model");
			}
			if (devInfo.has("device_ip")) {
				device.m_ip = devInfo.getString("device_ip");
			}
			if (devInfo.has("device_protocol_version")) {
				device.m_protocolVersion = devInfo.getString("device_protocol_version");
			}
			if (devInfo.has("device_publicip")) {
				device.m_devicePublicIp = devInfo.getString("device_publicip");
			}
			if (devInfo.has("device_nettype")) {
				device.m_deviceNetType = devInfo.getString("device_nettype");
			}
			if (devInfo.has("device_longitude")) {
				device.m_deviceLongitude = devInfo.getString("device_longitude");
			}
			if (devInfo.has("device_latitude")) {
				device.m_deviceLatitude = devInfo.getString("device_latitude");
			}
			if (devInfo.has("device_lanport")) {
				String lanport = devInfo.getString("device_lanport");
				
				// Integer.parseInt throws NumberFormatException on non-numeric text. The catch
				// below handles only JSONException, so that error reaches the caller.
				if (!TextUtils.isEmpty(lanport)) {
					device.m_LanPort = Integer.parseInt(lanport);
				}
			}
			
			// An entry missing "service_name" or "service_id" throws, which makes the whole method
			// return null.
			if (devInfo.has("services")) {
				JSONArray serviceArray = devInfo.getJSONArray("services");

				int serviceSize = serviceArray.length();
				for (int i = 0; i < serviceSize; ++i) {
					JSONObject serviceJson = serviceArray.getJSONObject(i);
					String name = serviceJson.getString("service_name");
					String id = serviceJson.getString("service_id");
					SFServiceInfo service = new SFServiceInfo();
					service.setServiceId(id);
					service.setServiceName(name);
					device.registerService(service);
				}
			}
			
			// Each {interface, mac} object is appended to the device's m_Macs list in array order.
			if (devInfo.has("device_mac")) {
				JSONArray macArray = devInfo.getJSONArray("device_mac");

				int macSize = macArray.length();
				for (int i = 0; i < macSize; ++i) {
					JSONObject macJson = macArray.getJSONObject(i);
					String interface_name = macJson.getString("interface");
					String macAddress = macJson.getString("mac");
					MacsInfo mac = new MacsInfo();
					mac.setInterface(interface_name);
					mac.setMacAddress(macAddress);
					device.m_Macs.add(mac);
				}
			}
			
			return device;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
