package com.pv.types;

/**
 * Holder for a boolean out-parameter of the native calls. The native side writes Value.
 */
public class tm_boolean_class_j {

	public boolean Value;

	public tm_boolean_class_j(boolean value) {
		Value = value;
	}
}
