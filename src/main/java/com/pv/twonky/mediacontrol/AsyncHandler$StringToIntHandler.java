package com.pv.twonky.mediacontrol;

class AsyncHandler$StringToIntHandler extends AsyncHandler {
	AsyncHandler$StringToIntHandler(AsyncListener listener) {
		super(listener);
	}
	Object toResult(Object o) {
		return toResult((String)o);
	}
	/**
	 * Null, empty or non-numeric text such as "12a" gives null instead of failing the callback.
	 */
	Integer toResult(String s) {
		Integer result = null;
		try {
			if (s != null && s.length() != 0) {
				result = new Integer(s);
			}
		}
		catch (Exception e) {
		}
		return result;
	}
}
