/*
 * Mutable, serializable record of a thumbnail URL with its original and scaled sizes; equals and
 * hashCode use all five fields, and a copy constructor duplicates an instance.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;

public class ThumbnailInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Public fields can change after an instance is placed in a hash-based collection, which would
	 * break later lookups.
	 */
	public String url;
	public int originalWidth;
	public int originalHeight;
	public int scaledWidth;
	public int scaledHeight;

	public ThumbnailInfo() {
	}
	
	/**
	 * A null info throws NullPointerException here.
	 */
	public ThumbnailInfo(ThumbnailInfo info) {
		url = info.url;
		originalWidth = info.originalWidth;
		originalHeight = info.originalHeight;
		scaledWidth = info.scaledWidth;
		scaledHeight = info.scaledHeight;
	}
	
	public ThumbnailInfo(String url, int originalWidth, int originalHeight, int scaledWidth, int scaledHeight) {
		this.url = url;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.scaledWidth = scaledWidth;
		this.scaledHeight = scaledHeight;
	}

	public boolean equals(Object o) {
		if (o == this)
			return true;
		
		// Exact class check, so a subclass instance never equals a plain ThumbnailInfo even with
		// the same fields.
		if (o == null || o.getClass() != getClass())
			return false;
		
		ThumbnailInfo that = (ThumbnailInfo) o;
		
		return  originalWidth == that.originalWidth && 
				originalHeight == that.originalHeight &&
				scaledWidth == that.scaledWidth &&
				scaledHeight == that.scaledHeight &&
				TextUtils.areEqual(url, that.url);
		
	}
	
	public int hashCode() {
		// For 100x50 scaled to 40x20 the size terms give 700 + 550 + 520 + 340 = 2110, before the
		// url term is added.
		return originalWidth * 7 + originalHeight * 11 + scaledWidth * 13 + scaledHeight * 17  + TextUtils.hashCode(url, 23);  
		
	}

	
	public String toString() {
		return "{ThumbnailInfo " + url + " (" + originalWidth + "x" + originalHeight + ")=>(" 
				+ scaledWidth + "x" + scaledHeight + ")}";
	}
}
