/*
 * Describes a window of rows by start index and maximum row count, with bounds and overlap tests
 * that can widen by a margin, plus the row count a fetch reported.
 */
package com.pv.data.cache;

public class FetchRange {
	private int mStartIndex;
	private int mMaxRows;
	private int mRowsFetched;
	
	public FetchRange() {
		mStartIndex = -1;
		mMaxRows = 0;
		mRowsFetched = 0;
	}
	
	public FetchRange(int startIndex, int maxRows) {
		mStartIndex = startIndex;
		mMaxRows = maxRows;
		mRowsFetched = 0;
	}
	
	/**
	 * maxRows is counted from the inflated start. Start 10, 5 rows, inflate
	 * 3, total 100 gives start 7 with 11 rows, ending at 17.
	 */
	public static FetchRange inflate(FetchRange fetchRange, int inflate, int total) {
		int startIndex = Math.max(fetchRange.getStartIndex() - inflate, 0);
		// The end is clamped to total before the clamped start is subtracted, so near the top the
		// count shrinks: start 95, 5 rows, inflate 3, total 100 gives start 92 with 8 rows.
		int maxRows = Math.min(fetchRange.getStartIndex() + fetchRange.getMaxRows() + inflate, total) - startIndex;
		return new FetchRange(startIndex, maxRows);
	}

	public void fetchComplete(int rowsFetched) {
		mRowsFetched = rowsFetched;
	}
	
	public int getEndIndex() {
		// Inclusive end: start 10 with 5 rows gives 14, and a zero-row range gives start minus
		// one.
		return mStartIndex + mMaxRows - 1;
	}
	
	public int getMaxRows() {
		return mMaxRows;
	}
	
	public int getRowsFetched() {
		return mRowsFetched;
	}
	
	public int getStartIndex() {
		return mStartIndex;
	}
	
	public boolean isInRange(int position) {
		return position >= mStartIndex && position < (mStartIndex + mMaxRows);
	}

	public boolean isInRange(int position, int marginSize) {
		return position >= (mStartIndex - marginSize) 
				&& position < (mStartIndex + mMaxRows + marginSize);
	}

	/**
	 * The check accepts a start of zero or above, so a range starting at index 0 reports valid.
	 */
	public boolean isValid() {
		return mStartIndex >= 0 && mMaxRows > 0;
	}
	
	public boolean overlapsRange(FetchRange range) {
		// Both ends are inclusive, so ranges that share a single index overlap.
		return range.getStartIndex() <= getEndIndex() 
				&& range.getEndIndex() >= getStartIndex();
	}

	public boolean overlapsRange(FetchRange range, int marginSize) {
		return range.getStartIndex() <= (getEndIndex() + marginSize)
				&& range.getEndIndex() >= (getStartIndex() - marginSize);
	}

	public void setFetchRange(int startIndex, int maxRows) {
		mStartIndex = startIndex;
		mMaxRows = maxRows;
	}
}
