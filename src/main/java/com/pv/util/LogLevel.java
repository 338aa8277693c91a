package com.pv.util;

/**
 * Log levels, from the most to the least verbose. Log compares them by declaration order, so the
 * order matters: a message is logged when its level is at or after the effective level.
 */
public enum LogLevel {
	ALL,
	VERBOSE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	NONE
}
