/*
 * Orders FileListItem entries for display, and both compare and compareItems give the same result;
 * the mask and date rules are spelled out in the class comment below.
 */
package com.lenovo.homecloud.display;

import android.content.Context;

import com.lenovo.homecloud.content.FileListItem;

import java.util.Comparator;

/**
 * Puts folders before files. Folders sort by ascending numeric mask, then by
 * FileTools.compareDates on modified time; files sort by modified time only.
 */
class CloudItemComparator implements Comparator<FileListItem> {
	private final Context context;

	CloudItemComparator(Context context) {
		this.context = context;
	}

	public int compareItems(FileListItem item1, FileListItem item2) {
		int intResult = 0;
		if (item1.isFolder() && item2.isFolder()) {
			// An empty or "0" mask becomes Integer.MAX_VALUE, so unmasked folders sort after
			// masked ones: masks "3" and "" give 3 < MAX_VALUE, so the result is -1. Any other
			// non-numeric mask makes parseInt throw.
			int mask1 = (!"".equals(item1.getMask()) && !"0".equals(item1.getMask())) ? Integer.parseInt(item1.getMask()) : Integer.MAX_VALUE;
			int mask2 = (!"".equals(item2.getMask()) && !"0".equals(item2.getMask())) ? Integer.parseInt(item2.getMask()) : Integer.MAX_VALUE;
			if (mask1 > mask2)
				intResult = 1;
			else if (mask1 < mask2)
				intResult = -1;
			else
				intResult = FileTools.compareDates(context, item1.getModifiedTime(), item2.getModifiedTime());
		} else if (item1.isFolder() && !item2.isFolder()) {
			intResult = -1;
		} else if (!item1.isFolder() && item2.isFolder()) {
			intResult = 1;
		} else {
			intResult = FileTools.compareDates(context, item1.getModifiedTime(), item2.getModifiedTime());
		}

		return intResult;
	}

	@Override
	public int compare(FileListItem lhs, FileListItem rhs) {
		return compareItems(lhs, rhs);
	}
}
