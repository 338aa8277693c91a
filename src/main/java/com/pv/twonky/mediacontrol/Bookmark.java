/*
 * Immutable, serializable wrapper around a bookmark string in which the first comma separates a
 * device part from the rest. Construction trims a trailing ",0" in one narrow case, and matches
 * accepts that suffix back. The factories and readResolve go through WellKnownBookmark first, so
 * its values resolve to what it returns.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;

public class Bookmark implements Serializable {
	private static final long serialVersionUID = 1L;
	 
	private final String mBookmark;
	
	Bookmark(String bookmark) {
		if (bookmark.length() == 0) {
			throw new IllegalArgumentException();
		}
		// Trimming happens only when the first comma is the second-to-last character and sits past
		// index 1. "abc,0" becomes "abc", while "a,0" and "ab,1,0" are kept.
		if (bookmark.endsWith(",0")) {
			int comma = bookmark.indexOf(',');
			if (comma == (bookmark.length()-2) && comma > 1) {
				bookmark = bookmark.substring(0, bookmark.length()-2);
			}
		}
		mBookmark = bookmark;
	}
	
	public static Bookmark toBookmark(String bookmark) {
		Bookmark result = WellKnownBookmark.toWellKnownBookmark(bookmark);
		return result != null ? result : new Bookmark(bookmark);
	}
	
	public static Bookmark toBookmarkOrNull(String bookmark) {
		return TextUtils.isEmpty(bookmark) ? null : toBookmark(bookmark);
	}	

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Instances of different runtime classes never compare equal, even with identical text.
		return obj == this ? true :
			(obj == null || obj.getClass() != this.getClass()) ? false :
				mBookmark.equals(obj.toString());
	}

	public Bookmark getDeviceBookmark() {
		Bookmark result = this;
		int i = mBookmark.indexOf(',');
		// A comma at index 1 gives no device bookmark. Otherwise "dev,item" gives
		// toBookmark("dev"), and a string without a comma is its own device bookmark.
		if (i == 1) {
			result = null;
		}
		else if (i >= 0) {
			result = toBookmark(mBookmark.substring(0, i));
		}
		return result;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return mBookmark.hashCode();
	}

	public boolean isDeviceBookmark() {
		return mBookmark.indexOf(',') < 0;
	}

	public boolean matches(String bookmark) {
		if (mBookmark.equals(bookmark)) {
			return true;
		}
		// Also accepts the untrimmed form: for "abc", "abc,0" matches.
		return 
			bookmark != null && bookmark.length() == (mBookmark.length()+2) &&
			bookmark.endsWith(",0") &&
			bookmark.startsWith(mBookmark);
	}
	
	Object readResolve() {
		// Deserialisation goes through toBookmark, so a well-known value maps back to whatever
		// WellKnownBookmark.toWellKnownBookmark returns for it.
		return toBookmark(mBookmark);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return mBookmark;
	}
}
