package com.pv.util.converter;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/** List that allows another way to add and retrieve values
 * - like a collection, but with index operations 
 */
public class ConvertingList extends ConvertingCollection implements List {

	/**
	 * Shadows the superclass fields to keep the List type for index calls; both refer to the same
	 * source and converter.
	 */
	private List mSource;
	private Converter mConverter;
	
	/** Constructor */
	public ConvertingList(List source, Converter converter) {
		super(source, converter);
		mSource = source;
		mConverter = converter;
	}

	@Override
	public void add(int index, Object o) {
		mSource.add(index, mConverter.toSource(o));
	}

	@Override
	public boolean addAll(int index, Collection cc) {
		// The index advances after each insert, so the elements keep their order: inserting [a, b]
		// at 1 puts a at 1 and b at 2.
		for (Object o: cc) {
			mSource.add(index, mConverter.toSource(o));
			index++;
		}
		// Reports only whether the argument had elements, not the result of each insert.
		return !cc.isEmpty();
	}

	@Override
	public Object get(int index) {
		return mConverter.fromSource(mSource.get(index));
	}

	@Override
	public int indexOf(Object o) {
		int res = -1; // not found
		try {
			// A conversion failure is swallowed and leaves the -1 not-found result.
			res = mSource.indexOf(mConverter.toSource(o));
		} catch (Exception e) {			
		}
		return res;
	}

	@Override
	public int lastIndexOf(Object o) {
		int res = -1; // not found
		try {
			res = mSource.lastIndexOf(mConverter.toSource(o));
		} catch (Exception e) {			
		}
		return res;
	}

	@Override
	public ListIterator listIterator() {
		return new ConvertingListIterator(mSource.listIterator(), mConverter);
	}

	@Override
	public ListIterator listIterator(int index) {
		return new ConvertingListIterator(mSource.listIterator(index), mConverter);
	}

	@Override
	public Object remove(int index) {
		return mConverter.fromSource(mSource.remove(index));
	}

	@Override
	public Object set(int index, Object o) {
		// The new value goes in converted by toSource, and the replaced source value comes back
		// converted by fromSource.
		return mConverter.fromSource(mSource.set(index, mConverter.toSource(o)));
	}

	@Override
	public List subList(int fromIndex, int toIndex) {
		// Wraps the source's own sublist, so changes write through to the source list.
		return new ConvertingList(mSource.subList(fromIndex, toIndex), mConverter);
	}

}
