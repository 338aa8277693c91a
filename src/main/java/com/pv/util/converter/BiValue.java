package com.pv.util.converter;

/**
 * map value that remembers the value in both forms - and creates the alternative form when first accessed.
 * Always holds at least one form.
 * Lazy conversion (values are intended to be used only in one format, but supporting both seamlessly)
 */
public class BiValue {
	
	/** Output is of the form, defined by the converter (forwards only!) */
	public static class Converter1 implements Converter {		
		private Converter mConverter;

		/** Constructor */
		public Converter1(Converter converter) {
			mConverter = converter;
			if (mConverter == null) {
				throw new NullPointerException();
			}
		}
		/** Convenience cast accessor */
		public Object fromSource(BiValue biValue) {
			return biValue == null ? null : biValue.getVal1(mConverter);
		}
		@Override
		public Object fromSource(Object o) {
			// Anything other than a BiValue or null throws ClassCastException.
			return fromSource((BiValue)o);
		}
		@Override
		public BiValue toSource(Object o) {
			// Wraps the incoming value as first form only, and the second form is derived later.
			// Null maps to null, never to an empty BiValue.
			return o != null ? new BiValue(o, null) : null;
		}
	}
	/** Output is of the form, defined by the converter (forwards only!) */
	public static class Converter2 implements Converter {		
		private Converter mConverter;

		/** Constructor */
		public Converter2(Converter converter) {
			mConverter = converter;
			if (mConverter == null) {
				throw new NullPointerException();
			}
		}
		/** Convenience cast accessor */
		public Object fromSource(BiValue biValue) {
			return biValue == null ? null : biValue.getVal2(mConverter);
		}
		@Override
		public Object fromSource(Object o) {
			return fromSource((BiValue)o);
		}
		@Override
		public BiValue toSource(Object o) {
			return o != null ? new BiValue(null, o) : null;
		}
	}
	
	/** Value in first form */
	public Object mVal1;
	/** Value in second form */
	public Object mVal2;
	
	/** Constructor */
	public BiValue(Object val1, Object val2) {
		mVal1 = val1;
		mVal2 = val2;
	}
	
	/** Get value as first form, creating if necessary using converter it not present */
	public Object getVal1(Converter converter) {
		// Converts only when the first form is missing and the second is present. If both are
		// null, null is returned and nothing is cached.
		if (mVal1 == null && mVal2 != null) {
			// The converter's source side is the second form: fromSource yields the first form and
			// toSource yields the second. The result is cached until a setter clears it.
			mVal1 = converter.fromSource(mVal2);
		}
		return mVal1;
	}
	
	/** Get value as second form, creating if necessary using converter it not present */
	public Object getVal2(Converter converter) {
		if (mVal2 == null && mVal1 != null) {
			mVal2 = converter.toSource(mVal1);
		}
		return mVal2;
	}
	
	/** Set value as first form */
	public void setVal1(Object val1) {
		mVal1 = val1;
		// Clearing the other form stops a stale cached conversion of the old value from being
		// returned.
		mVal2 = null; // reset and regenerate lazily if necessary
	}

	/** Set value as second form */
	public void setVal2(Object val2) {
		mVal1 = null; // reset and regenerate lazily if necessary
		mVal2 = val2;
	}

}
