/*
 * Presents a source collection as a view of converted values, keeping no copy of its own. Writes
 * run each value through toSource before they reach the source. Reads run each value through
 * fromSource, through the iterator, toArray and the membership test in retainAll. Size, emptiness
 * and clear pass straight through. Lookups convert the query to source form and test it against
 * the source.
 */
package com.pv.util.converter;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/** Collection that converts each value from the source type to the user type 
 * Type is Object (derive or define your own collection class to use generics!)
 * */
public class ConvertingCollection implements Collection {
	
	private Collection mSource;
	private Converter mConverter;
	
	public ConvertingCollection(Collection source, Converter converter) {
		mSource = source;
		mConverter = converter;
		if (mSource == null || mConverter == null) {
			throw new NullPointerException();
		}
	}

	@Override
	public boolean add(Object o) {
		return mSource.add(mConverter.toSource(o));
	}

	@Override
	public boolean addAll(Collection c) {
		boolean res = false;
		for (Object o: c) {
			// OR-ing the results makes the return true if any single add changed the source.
			res |= add(o);
		}
		return res;
	}

	@Override
	public void clear() {
		mSource.clear();
	}

	@Override
	public boolean contains(Object o) {
		boolean res = false;
		try {
			// If the converter throws on the query, for example on a value of the wrong form, the
			// exception is swallowed and the value counts as absent.
			res = mSource.contains(mConverter.toSource(o));
		} catch (Exception e) {			
		}
		return res;
	}

	@Override
	public boolean containsAll(Collection c) {
		boolean res = true;
		for (Object o: c) {
			if (!contains(o)) {
				res = false;
				break;
			}
		}
		return res;
	}

	@Override
	public boolean isEmpty() {
		return mSource.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return new ConvertingIterator(mSource.iterator(), mConverter);
	}

	@Override
	public boolean remove(Object o) {
		boolean res = false;
		try {
			// A conversion failure is swallowed in the same way, so nothing is removed and false
			// is returned.
			res = mSource.remove(mConverter.toSource(o));
		} catch(Exception e) {			
		}
		return res;
	}

	@Override
	public boolean removeAll(Collection c) {
		boolean res = false;
		for (Object o: c) {
			res |= remove(o);
		}
		return res;
	}

	@Override
	public boolean retainAll(Collection c) {
		// Remove all but retained values, i.e. have to iterate the colection this way!
		boolean res = false;
		for (Iterator it = mSource.iterator(); it.hasNext(); ) {
			Object o = it.next();
			// The argument holds user-form values, so each source element is converted outward
			// before the test. Removal goes through the source iterator so the loop stays valid.
			if (!c.contains(mConverter.fromSource(o))) {
				it.remove();
				res = true;
			}
		}
		return res;
	}

	@Override
	public int size() {
		return mSource.size();
	}

	@Override
	public Object[] toArray() {
		Object[] array = mSource.toArray();
		for (int i = array.length; --i >= 0;) {
			array[i] = mConverter.fromSource(array[i]);
		}
		return array;
	}

	@Override
	public Object[] toArray(Object[] a) {
		// Create array if passed one is too small
		int size = mSource.size();
		// For example, a two-slot array with three source elements is replaced by a new array of
		// the same component type with three slots.
		if (a.length < size) {
			a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
		}
		int i = 0;
		for (Object o: mSource) {
			a[i] = mConverter.fromSource(o);
			i++;
		}
		// Leftover room gets a null just after the last element, as the Collection contract asks.
		if (i < a.length) {
			a[i] = null;
		}
		return a;
	}
}
