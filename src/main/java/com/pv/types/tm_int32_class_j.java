package com.pv.types;

/**
 * Holder for a int out-parameter of the native calls. The native side writes Value.
 */
public class tm_int32_class_j {

	public int Value;

	public tm_int32_class_j(int value) {
		Value = value;
	}
}
