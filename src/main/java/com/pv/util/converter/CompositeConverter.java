package com.pv.util.converter;

/**
 * Use 2 converters to make a third from 1 to 2, i.e. from converter12 and 13 make 23.
 * - All three maintained as duals (i.e. from and to source)
 * - Convert 1 to/from 3 using converter13
 * - Convert the resulting 3 to/from 2 using converter12
 * - Convert 2 to/from 1 using converter12.toSource/fromSource
 * - Convert the resulting 1 to/from 3 using converter13.toSource/fromSource
 */
public class CompositeConverter implements Converter {
	
	private Converter mConverter12;
	private Converter mConverter13;
	
	/** Constructor */
	public CompositeConverter(Converter converter12, Converter converter13) {
		if (converter12 == null || converter13 == null) {
			throw new NullPointerException();
		}
		mConverter12 = converter12;
		mConverter13 = converter13;
	}

	/** Convert 3 to/from 2, as above */
	@Override
	public Object fromSource(Object o1) {
		// The input goes through converter13 forward, then converter12 backward. toSource runs the
		// reverse steps in reverse order, so the pair round-trips only if both parts do. Nulls are
		// passed along unchecked.
		Object o3 = mConverter13.fromSource(o1); // first take form 1 to 3
		Object o2 = mConverter12.toSource(o3); // then take 3 to 2
		return o2;		
	}

	/** Convert 2 to/from 3, as above */
	@Override
	public Object toSource(Object o2) {
		Object o3 = mConverter12.fromSource(o2); // reverse of above
		Object o1 = mConverter13.toSource(o3);
		return o1;		
	}

}
