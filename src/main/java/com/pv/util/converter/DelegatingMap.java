package com.pv.util.converter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Simple Map that delegates all operations to a source map
 * Type is Object (derive or define your own map class to use generics!)
 * */
public class DelegatingMap implements Map {
	
	/**
	 * Protected so subclasses can reach the source directly. m is not null-checked, so a null map
	 * fails on the first call.
	 */
	protected Map mSource;

	/** Constructor */
	public DelegatingMap(Map m) {
		mSource = m;
	}
	
	@Override
	public void clear() {
		mSource.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return mSource.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return mSource.containsValue(value);
	}

	@Override
	public Set entrySet() {
		// Keys, values and views are the source's own, with no conversion.
		return mSource.entrySet();
	}

	@Override
	public Object get(Object key) {
		return mSource.get(key);
	}

	@Override
	public boolean isEmpty() {
		return mSource.isEmpty();
	}

	@Override
	public Set keySet() {
		return mSource.keySet();
	}

	@Override
	public Object put(Object key, Object value) {
		return mSource.put(key, value);
	}

	@Override
	public void putAll(Map t) {
		mSource.putAll(t);		
	}

	@Override
	public Object remove(Object key) {
		return mSource.remove(key);
	}

	@Override
	public int size() {
		return mSource.size();
	}

	@Override
	public Collection values() {
		return mSource.values();
	}
}
