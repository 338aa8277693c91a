package com.pv.util.converter;

import java.util.Set;

/** Set that converts each value from the source type to the user type
 *  - an extension of the collection */
 public class ConvertingSet extends ConvertingCollection implements Set {
	
	/**
	 * Set behaviour, such as rejecting duplicates, comes from the source set and compares values
	 * in source form.
	 */
	public ConvertingSet(Set source, Converter converter) {
		super(source, converter);
	}

}
