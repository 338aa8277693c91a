package com.pv.twonky.mediacontrol;

class AsyncHandler$IdentityHandler extends AsyncHandler {
	private Object mDefaultValue;
	AsyncHandler$IdentityHandler(AsyncListener listener) {
		super(listener);
	}
	AsyncHandler$IdentityHandler(AsyncListener listener, Object defaultValue) {
		super(listener);
		mDefaultValue = defaultValue;
	}
	/**
	 * Passes the native value through unchanged. Null becomes mDefaultValue, which stays null
	 * unless the second constructor set it.
	 */
	Object toResult(Object o) {
		return o == null ? mDefaultValue : o;
	}
}
