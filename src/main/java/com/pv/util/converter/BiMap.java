package com.pv.util.converter;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-way map.
 * Use to store values in the first (or second) form, 
 * but retrieve them in the second (or first) - automatically converting value once it is added.
 * This is achieved by setting up a converter between the two forms.
 * The first and second collection views provide these inner and outer interface.
 */
public class BiMap extends HashMap {

	private static final long serialVersionUID = 1L;
	
	/** Pair of converters, one for each collection view */
	public static class BiConverter {
		final Converter mConverter1;		// source to 1form
		final Converter mConverter2;		// source to 2form
		
		/** Constructor */
		public BiConverter(Converter converter1, Converter converter2) {
			mConverter1 = converter1;
			mConverter2 = converter2;
			if (mConverter1 == null || mConverter2 == null) {
				throw new NullPointerException();
			}
		}
		
		/** Helper - build both view converters from the converter between the two forms */
		public static BiConverter newBiConverter(Converter converter) {
			// Both view converters wrap the same form converter. Converter1 reads the first form
			// and Converter2 reads the second.
			return new BiConverter(
					new BiValue.Converter1(converter),
					new BiValue.Converter2(converter)
				);
		}
	}
	
	/**
	 * Views are created on first request and cached, so repeated calls return the same object. The
	 * creation is not synchronized.
	 */
	private Map mMap1;
	private Map mMap2;
	
	private BiConverter mBiConverter;
	
	/** Constructor */
	public BiMap(BiConverter biConverter) {
		mBiConverter = biConverter;
		// A null converter pair is rejected here, before any view can be built.
		if (mBiConverter == null) {
			throw new NullPointerException();
		}
	}
	
	/** Get first collection view */
	public Map getMap1() {
		if (mMap1 == null) {
			mMap1 = new ConvertingMap(this, mBiConverter.mConverter1);
		}
		return mMap1;
	}
	
	/** Get second collection view */
	public Map getMap2() {
		if (mMap2 == null) {
			mMap2 = new ConvertingMap(this, mBiConverter.mConverter2);
		}
		return mMap2;
	}
}
