package com.pv.twonky.mediacontrol;

class AsyncHandler$NullHandler extends AsyncHandler {
	AsyncHandler$NullHandler(AsyncListener listener) {
		super(listener);
	}
	/**
	 * Drops any native value, so listeners get only the result code.
	 */
	Object toResult(Object o) {
		return null;
	}
}
