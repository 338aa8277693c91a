package com.pv.util.converter;

/**
 * Inverts a converter so that an inward step becomes an outward step and v-v
 */
public class InverseConverter implements Converter {
	
	private Converter mConverter;
	
	/** Constructor */
	public InverseConverter(Converter converter) {
		mConverter = converter;
		if (mConverter == null) {
			throw new NullPointerException();
		}
	}

	/** Swap in / out */
	@Override
	public Object fromSource(Object o) {
		// The directions are swapped, so wrapping twice gives back the original directions.
		return mConverter.toSource(o);
	}

	/** Swap in / out */
	@Override
	public Object toSource(Object o) {
		return mConverter.fromSource(o);
	}

}
