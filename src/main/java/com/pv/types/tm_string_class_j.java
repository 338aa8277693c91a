package com.pv.types;

/**
 * Holder for a String out-parameter of the native calls. The native side writes Value.
 */
public class tm_string_class_j {

	public String Value;

	public tm_string_class_j(String value) {
		Value = value;
	}
}
