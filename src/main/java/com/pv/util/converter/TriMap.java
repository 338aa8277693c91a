package com.pv.util.converter;

import java.util.HashMap;
import java.util.Map;

/**
 * Three way map. Similar to two way.
 */
public class TriMap extends HashMap {

	private static final long serialVersionUID = 1L;
	
	/** Converters, one for each collection view */
	public static class TriConverter {
		final Converter mTriConverter1;	
		final Converter mTriConverter2;		
		final Converter mTriConverter3;		
		
		/** Constructor */
		public TriConverter(Converter converter1, Converter converter2, Converter converter3) {
			// Unlike BiConverter, null converters are accepted here.
			mTriConverter1 = converter1;
			mTriConverter2 = converter2;
			mTriConverter3 = converter3;
		}
		
		/** Helper - build the view converters from the converters between the forms */
		public static TriConverter newTriConverter(Converter tc12, Converter tc13, Converter tc23) {
			// Each view converter gets all three pair converters, so a missing form can be reached
			// through the third form.
			return new TriConverter(
					new TriValue.Converter1(tc12, tc13, tc23),
					new TriValue.Converter2(tc12, tc13, tc23),
					new TriValue.Converter3(tc12, tc13, tc23)
				);
		}
	}
	
	/**
	 * Views are cached on first request, as in BiMap.
	 */
	private Map mMap1;
	private Map mMap2;
	private Map mMap3;

	private TriConverter mTriConverter;
	
	/** Constructor */
	public TriMap(TriConverter triConverter) {
		mTriConverter = triConverter;
		if (mTriConverter == null) {
			throw new NullPointerException();
		}
	}
	
	/** Get first collection view */
	public Map getMap1() {
		if (mMap1 == null) {
			mMap1 = new ConvertingMap(this, mTriConverter.mTriConverter1);
		}
		return mMap1;
	}
	
	/** Get second collection view */
	public Map getMap2() {
		if (mMap2 == null) {
			mMap2 = new ConvertingMap(this, mTriConverter.mTriConverter2);
		}
		return mMap2;
	}

	/** Get third collection view */
	public Map getMap3() {
		if (mMap3 == null) {
			mMap3 = new ConvertingMap(this, mTriConverter.mTriConverter3);
		}
		return mMap3;
	}

}
