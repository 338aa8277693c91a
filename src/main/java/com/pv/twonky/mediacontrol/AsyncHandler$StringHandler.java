package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

class AsyncHandler$StringHandler extends AsyncHandler {
	private boolean mAllowNull;
	AsyncHandler$StringHandler(AsyncListener listener, boolean allowNull) {
		super(listener);
		mAllowNull = allowNull;
	}
	/**
	 * A value that is not a String throws ClassCastException here. resultCallback logs it and
	 * delivers null.
	 */
	Object toResult(Object o) {
		return toResult((String)o);
	}
	String toResult(String s) {
		return mAllowNull ? TextUtils.toNullIfEmpty(s) : TextUtils.toEmptyIfNull(s);
	}
}
