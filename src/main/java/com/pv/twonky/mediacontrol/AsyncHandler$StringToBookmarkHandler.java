package com.pv.twonky.mediacontrol;

class AsyncHandler$StringToBookmarkHandler extends AsyncHandler {
	AsyncHandler$StringToBookmarkHandler(AsyncListener listener) {
		super(listener);
	}
	Object toResult(Object o) {
		return toResult((String)o);
	}
	/**
	 * toBookmarkOrNull gives null instead of a Bookmark when TextUtils.isEmpty holds.
	 */
	Bookmark toResult(String s) {
		return Bookmark.toBookmarkOrNull(s);
	}
}
