package com.pv.types;

/**
 * Holder for a long out-parameter of the native calls. The native side writes Value.
 */
public class tm_int64_class_j {

	public long Value;

	public tm_int64_class_j(long value) {
		Value = value;
	}
}
