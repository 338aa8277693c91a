/*
 * Adds backward traversal and in-place add and set on top of a source list iterator. previous
 * converts outward like next, while add and set convert inward first. The index queries pass
 * through unchanged.
 */
package com.pv.util.converter;

import java.util.ListIterator;

public class ConvertingListIterator extends ConvertingIterator implements ListIterator {
	
	/**
	 * Shadows the superclass field to keep the ListIterator type for the extra calls.
	 */
	private ListIterator mSource;
	private Converter mConverter;
	
	/** Constructor */
	public ConvertingListIterator(ListIterator source, Converter converter) {
		super(source, converter);
		mSource = source;
		mConverter = converter;
	}

	@Override
	public void add(Object o) {
		mSource.add(mConverter.toSource(o));
	}

	@Override
	public boolean hasPrevious() {
		return mSource.hasPrevious();
	}

	@Override
	public int nextIndex() {
		return mSource.nextIndex();
	}

	@Override
	public Object previous() {
		return mConverter.fromSource(mSource.previous());
	}

	@Override
	public int previousIndex() {
		return mSource.previousIndex();
	}

	@Override
	public void set(Object o) {
		mSource.set(mConverter.toSource(o));
	}

}
