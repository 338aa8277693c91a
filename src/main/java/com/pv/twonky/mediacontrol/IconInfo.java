/*
 * Holds an icon's width, height, URL and MIME type as a serializable value object. The copy
 * constructor and equals, hashCode and toString all work on these same four fields.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;

public class IconInfo implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	public int		width;
	public int		height;
	public String	url;
	public String	mimeType;

	public IconInfo()
	{
	}

	public IconInfo(int width, int height, String mimeType, String url)
	{
		this.width = width;
		this.height = height;
		this.mimeType = mimeType;
		this.url = url;
	}

	public IconInfo(IconInfo copy)
	{
		width = copy.width;
		height = copy.height;
		mimeType = copy.mimeType;
		url = copy.url;
	}

	/**
	 * Objects of different runtime classes are never equal, even a subclass of IconInfo. The URL
	 * and MIME type are compared through TextUtils.areEqual.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean equal;
		if (o == this)
		{
			equal = true;
		}
		else if (o == null || o.getClass() != getClass())
		{
			equal = false;
		}
		else
		{
			IconInfo other = (IconInfo)o;
			equal = (width == other.width &&
					 height == other.height &&
					 TextUtils.areEqual(url, other.url) &&
					 TextUtils.areEqual(mimeType, other.mimeType));
		}
		return equal;
	}

	/**
	 * Uses the same four fields as equals, so equal icons give equal hashes. The strings are
	 * hashed through TextUtils with their own multipliers.
	 */
	@Override
	public int hashCode()
	{
		return (width * 7  +
				height * 13 +
				TextUtils.hashCode(url, 23) +
				TextUtils.hashCode(mimeType, 31));
	}

	@Override
	public String toString()
	{
		return "{IconInfo " + url + " (" + width + "x" + height + ") " + mimeType + "}";
	}

}
