/*
 * Resolves a base URL for a named service from a cache kept in the "ldsCache" preferences. When
 * the cached entry has expired, it asks a lookup server, and if that fails it uses fixed
 * addresses. queryServerUrl drives the flow. It reconciles the stored lookup base ("lds") with an
 * override read from another installed package's data directory, wiping the whole cache whenever
 * the base is replaced. It then maps the service name to a sid and serves the cached URL while its
 * stored time plus TTL minus 60 seconds lies ahead. Otherwise it makes up to three GETs, parses
 * the XML reply into cache entries and records the last HTTP status for getLastError.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class PsServerInfo {
	/**
	 * Status code of the most recent lookup request, as a string; stays null until queryServerUrl
	 * has sent a request, and each attempt overwrites it.
	 */
	private static String mErrorCode = null;
	/**
	 * Host comes from a system property with a fallback; the trailing slash lets the query path be
	 * appended directly.
	 */
	private static String defLds = "http://" + System.getProperty("homecloud.lds.host", "lds.service.example") + "/";

	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);

	/**
	 * Removes every cached key in a single commit; returns true for an already empty cache, the
	 * commit result otherwise, and false if anything throws.
	 */
	private static boolean delAllValues(Context context) {
		boolean value = false;
		Map keys = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = sp.edit();
			keys = sp.getAll();
			if ((keys == null) || (keys.isEmpty())) {
				value = true;
				return value;
			}
			Iterator it = keys.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry key = (Map.Entry) it.next();
				edt.remove(key.getKey().toString());
			}
			value = edt.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the first line of files/lds.cfg, or null when the package is not installed, the file
	 * is absent or empty, or reading fails; the reader is closed in finally either way.
	 */
	private static String getChangeServerAddress(Context context) {
		String value = null;
		BufferedReader br = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA);
			String fileName = info.dataDir;
			fileName = fileName + "/files/lds.cfg";
			File file = new File(fileName);
			if (!file.exists())
				return value;
			br = new BufferedReader(new FileReader(file));
			value = br.readLine();
			if (null != value)
				return value;
		} catch (Exception e) {
		} finally {
			if (null != br)
				try {
					br.close();
				} catch (Exception e) {
				}
		}
		return value;
	}

	/**
	 * Only reached when the lookup gives no answer; any sid not listed yields null, which
	 * queryServerUrl then returns.
	 */
	private static String getDefalutUrl(String sid) {
		String str = null;
		if ("rpbs001".equals(sid))
			str = "http://pbs.service.example/";
		else if ("rfus001".equals(sid))
			str = "http://fus.service.example/";
		else if ("rpay001".equals(sid))
			str = "https://pay.service.example/";
		else if ("rpsb001".equals(sid))
			str = "http://psb.service.example/";
		else if ("rwthr01".equals(sid))
			str = "http://wth.service.example/";
		else if ("rapp001".equals(sid))
			str = "http://ams.service.example/";
		else if ("russ003".equals(sid)) {
			Log.i("jdoe", "we has catched url and it is http://uss-us.service.example/");

			str = "http://uss-us.service.example/";
		}
		return str;
	}

	public static String getLastError() {
		return mErrorCode;
	}

	/**
	 * Names without a mapping are returned unchanged and used as the sid themselves.
	 */
	private static String getSid(String name) {
		String str = name;
		if ("rwebdsk".equals(name))
			str = "rpbs001";
		else if ("rfw0001".equals(name))
			str = "rfus001";
		else if ("pay".equals(name))
			str = "rpay001";
		else if ("psb".equals(name))
			str = "rpsb001";
		else if ("uss".equals(name)) {
			Log.i("jdoe", "sid is :" + name);
			str = "russ003";
		} else if ("wth".equals(name)) {
			str = "rwthr01";
		}
		return str;
	}

	/**
	 * Gives null both for an absent key and when reading the preferences throws.
	 */
	public static String getValue(Context context, String key) {
		String value = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			if (sp.contains(key)) {
				value = sp.getString(key, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static String parseServerUrl(Context context, Reader reader, String sid) {
		String value = null;
		String temp = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();

			pullParser.setInput(reader);
			// Scans the whole reply, so with repeated Address or TTL elements the last one wins.
			for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next())
				if (event == XmlPullParser.START_TAG)
					if (pullParser.getName().equalsIgnoreCase("Address")) {
						value = pullParser.nextText();
					} else if (pullParser.getName().equalsIgnoreCase("TTL")) {
						temp = pullParser.nextText();
					}
			// Caches only when both values arrived, storing URL, TTL and the current time in
			// seconds under keys prefixed with the sid.
			if ((value != null) && (temp != null)) {
				Time time = new Time();
				time.setToNow();
				setValue(context, sid + "url", value);
				setValue(context, sid + "ttl", temp);
				setValue(context, sid + "time", String.valueOf(time.toMillis(false) / 1000L));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply without Address, or a parse failure, falls back to the URL already cached for
		// this sid, which may be null.
		if (value == null)
			value = getValue(context, sid + "url");
		return value;
	}

	public static String queryServerUrl(Context context, String serviceName) {
		String result = null;
		String value = getChangeServerAddress(context);
		String url = getValue(context, "lds");
		// On first use the default base is stored and any leftover entries are cleared.
		if (url == null) {
			url = defLds;
			delAllValues(context);
			setValue(context, "lds", url);
		}

		// An override that differs from the stored base replaces it and drops every cached URL;
		// url itself is re-read from the cache further down.
		if ((value != null) && (!value.equals(url))) {
			delAllValues(context);
			setValue(context, "lds", value);
		}
		String sid = getSid(serviceName);
		String temp = null;
		String deviceId = "unknown";

		try {
			temp = getValue(context, sid + "url");
			if ((temp != null) && (!"".equals(temp))) {
				url = getValue(context, sid + "time");
				value = getValue(context, sid + "ttl");
				// Example: time 1000 and ttl 3600 give 4540, so the cached URL is served while now
				// in seconds is below 4540; a missing or non-numeric time or ttl throws, is
				// caught, and forces a fresh lookup.
				long time = Long.valueOf(url).longValue() + Long.valueOf(value).longValue() - 60L;
				Time t = new Time();
				t.setToNow();

				if (t.toMillis(false) / 1000L < time) {
					result = temp;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If either device call throws, the id type becomes "unknown"; deviceId keeps "unknown"
		// unless it was already fetched.
		String deviceIdType;
		try {
			deviceIdType = PsDeviceInfo.getDeviceidType(context);
			deviceId = PsDeviceInfo.getDeviceId(context);
		} catch (Exception e) {
			deviceIdType = "unknown";
		}
		url = getValue(context, "lds");
		if (url != null) {
			temp = url + "addr/1.0/query?sid=" + sid + "&didt=" + deviceIdType + "&did=" + deviceId;
			// Three attempts, sleeping 1 s after the first failure and 2 s after the second, with
			// no wait after the last.
			for (int i = 0; i < 3; i++) {
				PsPushHttpReturn ret = mRequest.executeHttpGet(context, temp);
				mErrorCode = String.valueOf(ret.getCode());
				if (ret.getCode() == 200) {
					return parseServerUrl(context, ret.getReader(), sid);
				}
				if (i == 2)
					break;
				try {
					Thread.sleep(1000 * (i + 1));
				} catch (InterruptedException e) {
				}
			}

		}
		// Reached when no base is stored or all three attempts return a non-200 status.
		result = getDefalutUrl(sid);
		return result;
	}

	/**
	 * Writes one string and commits at once; returns the commit result, or false if anything
	 * throws.
	 */
	private static boolean setValue(Context context, String key, String value) {
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = sp.edit();
			edt.putString(key, value);
			result = edt.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
