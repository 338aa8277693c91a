/*
 * Wraps a source iterator so that each element from next comes out through fromSource. hasNext and
 * remove go straight to the source, so a removal changes the underlying collection.
 */
package com.pv.util.converter;

import java.util.Iterator;

public class ConvertingIterator implements Iterator {
	
	private Iterator mSource;
	private Converter mConverter;
	
	/** Constructor */
	public ConvertingIterator(Iterator source, Converter converter) {
		mSource = source;
		mConverter = converter;
		if (mSource == null || mConverter == null) {
			throw new NullPointerException();
		}
	}

	@Override
	public boolean hasNext() {
		return mSource.hasNext();
	}


	@Override
	public Object next() {
		return mConverter.fromSource(mSource.next());
	}

	@Override
	public void remove() {
		mSource.remove();
	}

}
