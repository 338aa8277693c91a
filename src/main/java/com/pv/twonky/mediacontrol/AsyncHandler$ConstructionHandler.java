package com.pv.twonky.mediacontrol;

import java.lang.reflect.Constructor;

class AsyncHandler$ConstructionHandler extends AsyncHandler {
	private Class mToClass;
	AsyncHandler$ConstructionHandler(AsyncListener listener, Class toClass) {
		super(listener);
		mToClass = toClass;
		if (mToClass == null) {
			throw new NullPointerException();
		}
	}
	/**
	 * Uses any public one-argument constructor of mToClass that accepts o. If several match, the
	 * last one built wins. A null o, or any failure, gives null.
	 */
	Object toResult(Object o) {
		Object result = null;
		if (o != null) {
			try {
				Constructor[] constructors = mToClass.getConstructors();
				for (Constructor c : constructors) {
					if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(o)) {
						result = c.newInstance(o);
					}
				}
			}
			catch (Exception e) {
			}
		}
		return result;
	}
}
