/*
 * Filters log calls by level before passing them to LogImpl. Each tag may have its own threshold,
 * and tags without one use a global default. A message goes out when its level is declared at or
 * after the threshold in LogLevel. setLogLevel and setDefaultLogLevel change the thresholds, while
 * reads take no lock.
 */
package com.pv.util;

import com.pv.util.impl.LogImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log {

	private static LogLevel sDefaultLevel = LogLevel.ALL;

	/**
	 * Null when no tag has an override, so lookups can skip the map.
	 */
	private static volatile Map<String, LogLevel> sTagLevels = null;

	public static void d(String tag, String msg) {
		if (isLoggable(tag, LogLevel.DEBUG)) {
			LogImpl.d(tag, msg, null);
		}
	}

	public static void d(String tag, String msg, Throwable problem) {
		if (isLoggable(tag, LogLevel.DEBUG)) {
			LogImpl.d(tag, msg, problem);
		}
	}

	public static void e(String tag, String msg) {
		if (isLoggable(tag, LogLevel.ERROR)) {
			LogImpl.e(tag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable problem) {
		if (isLoggable(tag, LogLevel.ERROR)) {
			LogImpl.e(tag, msg, problem);
		}
	}

	public static LogLevel getDefaultLogLevel() {
		return sDefaultLevel;
	}

	public static LogLevel getLogLevel(String tag) {
		LogLevel level = sDefaultLevel;
		// The field is read once into a local, so a concurrent setLogLevel that sets it to null
		// cannot cause a failure between the null check and the get.
		Map<String, LogLevel> tagLevels = sTagLevels;
		if (tagLevels != null && tag != null) {
			level = tagLevels.get(tag);
			if (level == null) {
				level = sDefaultLevel;
			}
		}
		return level;
	}

	public static String getStackTraceString(Throwable problem) {
		String stackTrace = "";
		// Yields "" without building a trace when the default is NONE and no tag overrides exist.
		if (sDefaultLevel != LogLevel.NONE || sTagLevels != null) {
			stackTrace = LogImpl.getStackTraceString(problem);
		}
		return stackTrace;
	}

	public static void i(String tag, String msg) {
		if (isLoggable(tag, LogLevel.INFO)) {
			LogImpl.i(tag, msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable problem) {
		if (isLoggable(tag, LogLevel.INFO)) {
			LogImpl.i(tag, msg, problem);
		}
	}

	public static boolean isLoggable(String tag, LogLevel l) {
		LogLevel level = getLogLevel(tag);
		// Enum comparison: a message passes when l is declared at or after the tag's threshold, so
		// the default ALL lets through every level declared at or after ALL.
		return l.compareTo(level) >= 0;
	}

	public static void log(String tag, LogLevel l, String msg) {
		if (isLoggable(tag, l)) {
			LogImpl.log(tag, l, msg, null);
		}
	}

	public static void log(String tag, LogLevel l, String msg, Throwable problem) {
		if (isLoggable(tag, l)) {
			LogImpl.log(tag, l, msg, problem);
		}
	}

	public static void setDefaultLogLevel(LogLevel level) {
		if (level == null) {
			throw new NullPointerException("LogLevel cannot be null.");
		}
		sDefaultLevel = level;
	}

	/**
	 * Synchronized so that creating, filling and dropping the tag map cannot interleave. A null
	 * tag sets the default, and there a null level throws. A null level for a tag removes that
	 * tag's override, and the map goes back to null once it is empty.
	 */
	public static synchronized void setLogLevel(String tag, LogLevel level) {
		if (tag == null) {
			setDefaultLogLevel(level);
		} else {
			if (level != null) {
				if (sTagLevels == null) {
					sTagLevels = new ConcurrentHashMap<String, LogLevel>();
				}
				sTagLevels.put(tag, level);
			} else if (sTagLevels != null) {
				sTagLevels.remove(tag);
				if (sTagLevels.isEmpty()) {
					sTagLevels = null;
				}
			}
		}
	}

	public static void v(String tag, String msg) {
		if (isLoggable(tag, LogLevel.VERBOSE)) {
			LogImpl.v(tag, msg, null);
		}
	}

	public static void v(String tag, String msg, Throwable problem) {
		if (isLoggable(tag, LogLevel.VERBOSE)) {
			LogImpl.v(tag, msg, problem);
		}
	}

	public static void w(String tag, String msg) {
		if (isLoggable(tag, LogLevel.WARN)) {
			LogImpl.w(tag, msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable problem) {
		if (isLoggable(tag, LogLevel.WARN)) {
			LogImpl.w(tag, msg, problem);
		}
	}
}
