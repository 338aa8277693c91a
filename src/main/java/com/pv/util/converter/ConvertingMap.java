package com.pv.util.converter;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Map that converts each value from the source type to the user type
 *  - keys are not converted
 *  Type is Object (derive or define your own map class to use generics!)
 * */
public class ConvertingMap extends DelegatingMap {
	
	private Converter mConverter;
	
	/** Entries of the source, with the value converted both ways */
	private final Converter mEntryConverter = new Converter() {
		@Override
		public Object fromSource(Object o) {
			final Map.Entry e = (Map.Entry)o;
			return new AbstractMap.SimpleEntry(e.getKey(), mConverter.fromSource(e.getValue())) {
				private static final long serialVersionUID = 1L;
				@Override
				public Object setValue(Object value) {
					super.setValue(value);
					return mConverter.fromSource(e.setValue(mConverter.toSource(value)));
				}
			};
		}
		@Override
		public Object toSource(Object o) {
			Map.Entry e = (Map.Entry)o;
			return new AbstractMap.SimpleEntry(e.getKey(), mConverter.toSource(e.getValue()));
		}
	};

	/** Constructor */
	public ConvertingMap(Map source, Converter converter) {
		super(source);
		mConverter = converter;
		if (mSource == null || mConverter == null) {
			throw new NullPointerException();
		}
	}
	
	@Override
	public boolean containsValue(Object value) {
		// Compared in user form, as source values need not define equals.
		for (Object o : mSource.values()) {
			Object v = mConverter.fromSource(o);
			if (value == null ? v == null : value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set entrySet() {
		return new ConvertingSet(mSource.entrySet(), mEntryConverter);
	}

	@Override
	public Object get(Object key) {
		return mConverter.fromSource(mSource.get(key));
	}

	@Override
	public Object put(Object key, Object value) {
		return mConverter.fromSource(mSource.put(key, mConverter.toSource(value)));
	}

	@Override
	public void putAll(Map t) {
		for (Object o : t.entrySet()) {
			Map.Entry e = (Map.Entry)o;
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object remove(Object key) {
		return mConverter.fromSource(mSource.remove(key));
	}

	@Override
	public Collection values() {
		return new ConvertingCollection(mSource.values(), mConverter);
	}
}
