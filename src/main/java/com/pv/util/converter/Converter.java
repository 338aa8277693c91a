package com.pv.util.converter;

/** Two-way converter (just call one way 'from' and the reverse 'to'!) */
public interface Converter {
	/**
	 * toSource is the reverse direction of fromSource. Nothing here checks that the pair
	 * round-trips.
	 */
	public Object fromSource(Object o);
	public Object toSource(Object o);

}
