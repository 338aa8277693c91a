package com.pv.util.converter;

/**
 * map value that remembers the value in all three forms - and creates the alternative forms when first accessed.
 * Always holds at least one form.
 * Lazy conversion (values are intended to be used only in one or two formats, but supporting all seamlessly)
 */
public class TriValue {
	
	/** Output is of the form, defined by the converter (forwards only!) */
	public static class Converter1 implements Converter {		
		private Converter mConverter12;
		private Converter mConverter13;
		private Converter mConverter23;

		/** Constructor */
		public Converter1(Converter converter12, Converter converter13, Converter converter23) {
			// Any pair converter may be null. The getters skip routes whose converters are null.
			mConverter12 = converter12;
			mConverter13 = converter13;
			mConverter23 = converter23;
		}
		/** Convenience cast accessor */
		public Object fromSource(TriValue triValue) {
			return triValue == null ? null : triValue.getVal1(mConverter12, mConverter13, mConverter23);
		}
		@Override
		public Object fromSource(Object o) {
			// Anything other than a TriValue or null throws ClassCastException.
			return fromSource((TriValue)o);
		}
		@Override
		public TriValue toSource(Object o) {
			// Wraps the input as first form only. The other forms are derived when read.
			return o != null ? new TriValue(o, null, null) : null; // forwards only!
		}
	}
	/** Output is of the form, defined by the converter (forwards only!) */
	public static class Converter2 implements Converter {		
		private Converter mConverter12;
		private Converter mConverter13;
		private Converter mConverter23;

		/** Constructor */
		public Converter2(Converter converter12, Converter converter13, Converter converter23) {
			mConverter12 = converter12;
			mConverter13 = converter13;
			mConverter23 = converter23;
		}
		/** Convenience cast accessor */
		public Object fromSource(TriValue triValue) {
			return triValue == null ? null : triValue.getVal2(mConverter12, mConverter13, mConverter23);
		}
		@Override
		public Object fromSource(Object o) {
			return fromSource((TriValue)o);
		}
		@Override
		public TriValue toSource(Object o) {
			return o != null ? new TriValue(null, o, null) : null; // forwards only!
		}
	}
	/** Output is of the form, defined by the converter (forwards only!) */
	public static class Converter3 implements Converter {		
		private Converter mConverter12;
		private Converter mConverter13;
		private Converter mConverter23;

		/** Constructor */
		public Converter3(Converter converter12, Converter converter13, Converter converter23) {
			mConverter12 = converter12;
			mConverter13 = converter13;
			mConverter23 = converter23;
		}
		/** Convenience cast accessor */
		public Object fromSource(TriValue triValue) {
			return triValue == null ? null : triValue.getVal3(mConverter12, mConverter13, mConverter23);
		}
		@Override
		public Object fromSource(Object o) {
			return fromSource((TriValue)o);
		}
		@Override
		public TriValue toSource(Object o) {
			return o != null ? new TriValue(null, null, o) : null; // forwards only!
		}
	}
	
	/** Value in first form */
	public Object mVal1;
	/** Value in second form */
	public Object mVal2;
	/** Value in third form */
	public Object mVal3;
	
	/** Constructor */
	public TriValue(Object val1, Object val2, Object val3) {
		mVal1 = val1;
		mVal2 = val2;
		mVal3 = val3;
	}
	
	/** Get value as first form, creating if necessary using converter it not present */
	public Object getVal1(Converter converter12, Converter converter13, Converter converter23) {
		// Direct routes are tried first, then two-step routes through the remaining form. If no
		// route applies, null is returned and nothing changes.
		if (mVal1 == null) {
			if (mVal2 != null && converter12 != null) {
				// Convention for converterAB: fromSource maps form B to form A, and toSource maps
				// A to B.
				mVal1 = converter12.fromSource(mVal2);
			} else if (mVal3 != null && converter13 != null) {
				mVal1 = converter13.fromSource(mVal3);
			} else if (mVal2 != null && converter23 != null && converter13 != null) {
				// Reached only when just form 2 is held and converter12 is null. The intermediate
				// form 3 is cached too.
				mVal3 = converter23.toSource(mVal2);
				mVal1 = converter13.fromSource(mVal3);
			} else if (mVal3 != null && converter23 != null && converter12 != null) {
				// Reached only when just form 3 is held and converter13 is null. Form 2 is cached
				// as well.
				mVal2 = converter23.fromSource(mVal3);
				mVal1 = converter12.fromSource(mVal2);
			}
		}
		return mVal1;
	}
	
	/** Get value as second form, creating if necessary using converter it not present */
	public Object getVal2(Converter converter12, Converter converter13, Converter converter23) {
		if (mVal2 == null) {
			if (mVal1 != null && converter12 != null) {
				// Same order as getVal1, with direct routes from form 1 and form 3 first.
				mVal2 = converter12.toSource(mVal1);
			} else if (mVal3 != null && converter23 != null) {
				mVal2 = converter23.fromSource(mVal3);
			} else if (mVal1 != null && converter23 != null && converter13 != null) {
				// Reached only when just form 1 is held and converter12 is null. Form 3 stays
				// cached.
				mVal3 = converter13.toSource(mVal1);
				mVal2 = converter23.fromSource(mVal3);
			} else if (mVal3 != null && converter13 != null && converter12 != null) {
				// Reached only when just form 3 is held and converter23 is null. Form 1 stays
				// cached.
				mVal1 = converter13.fromSource(mVal3);
				mVal2 = converter12.toSource(mVal1);
			}
		}
		return mVal2;
	}

	/** Get value as third form, creating if necessary using converter it not present */
	public Object getVal3(Converter converter12, Converter converter13, Converter converter23) {
		if (mVal3 == null) {
			// Direct routes from form 1 and form 2 are tried before the two-step routes.
			if (mVal1 != null && converter13 != null) {
				mVal3 = converter13.toSource(mVal1);
			} else if (mVal2 != null && converter23 != null) {
				mVal3 = converter23.toSource(mVal2);
			} else if (mVal1 != null && converter23 != null && converter12 != null) {
				// Reached only when just form 1 is held and converter13 is null. Form 2 stays
				// cached.
				mVal2 = converter12.toSource(mVal1);
				mVal3 = converter23.toSource(mVal2);
			} else if (mVal2 != null && converter13 != null && converter12 != null) {
				// Reached only when just form 2 is held and converter23 is null. Form 1 stays
				// cached.
				mVal1 = converter12.fromSource(mVal2);
				mVal3 = converter13.toSource(mVal1);
			}
		}
		return mVal3;
	}

	/** Set value as first form */
	public void setVal1(Object val1) {
		mVal1 = val1;
		// regenerate lazily if necessary
		mVal2 = null;
		mVal3 = null;
	}

	/** Set value as second form */
	public void setVal2(Object val2) {
		// regenerate lazily if necessary
		mVal1 = null;
		// Clearing forms 1 and 3 keeps every cached form derived from the same value.
		mVal2 = val2;
		mVal3 = null;
	}

	/** Set value as third form */
	public void setVal3(Object val3) {
		// regenerate lazily if necessary
		mVal1 = null;
		mVal2 = null;
		// After this call form 3 is the only value held, so a null argument leaves nothing to
		// derive from.
		mVal3 = val3;
	}

}
