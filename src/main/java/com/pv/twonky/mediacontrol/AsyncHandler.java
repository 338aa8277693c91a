/*
 * Turns a raw asynchronous result from the native layer into a typed value and hands it to the
 * listener. resultCallback maps the error code to a MediaControlResult and calls the subclass's
 * toResult only on SUCCESS. It then passes both to notifyResult in the base class. Each nested
 * handler supplies one conversion: building an object through a one-argument constructor, passing
 * the value through with an optional default, discarding it, normalising a string, parsing a
 * bookmark, or parsing an integer.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.util.Log;
import java.lang.reflect.Constructor;
import com.pv.util.TextUtils;

abstract class AsyncHandler extends AsyncHandlerBase implements tm_nmc_async_resultListenerInterface {
	
	AsyncHandler(AsyncListener listener) {
		super(listener);
	}
	
	/**
	 * A failed conversion is logged, and the listener still gets SUCCESS with a null value. Any
	 * failure code skips conversion and delivers null. The outer catch keeps exceptions from
	 * notifyResult or the listener from propagating back into the native callback.
	 */
	public void resultCallback(int local_context, int requestid, Object obj, int error) {
		try {
			MediaControlResult mcr = MediaControlResult.toResult(error);
			Object objResult = null;
			if (mcr == MediaControlResult.SUCCESS) {
				try {
					objResult = toResult(obj);
				}
				catch (Exception e) {
					Log.w(TAG, "Could not convert result: " + obj, e);
				}
			}
			notifyResult(mcr, objResult);
		}
		catch (Exception e) {
			Log.w(TAG, "Exception in resultCallback", e);
		}
	}	
	
	abstract Object toResult(Object o);

	static class ConstructionHandler extends AsyncHandler {
		private Class mToClass;
		ConstructionHandler(AsyncListener listener, Class toClass) {
			super(listener);
			mToClass = toClass;
			if (mToClass == null) {
				throw new NullPointerException();
			}
		}
		Object toResult(Object o) {
			Object result = null;
			if (o != null) {
				try {
					// Every public constructor is scanned, and each one whose single parameter
					// accepts o is invoked, so the last match in getConstructors order supplies
					// the result. A reflection failure ends the scan and keeps whatever was built
					// before it.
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

	static class IdentityHandler extends AsyncHandler {
		private Object mDefaultValue;
		IdentityHandler(AsyncListener listener) {
			super(listener);
		}
		IdentityHandler(AsyncListener listener, Object defaultValue) {
			super(listener);
			mDefaultValue = defaultValue;
		}
		Object toResult(Object o) {
			// A null native value becomes mDefaultValue, which stays null when the one-argument
			// constructor was used.
			return o == null ? mDefaultValue : o;
		}
	}

	static class NullHandler extends AsyncHandler {
		NullHandler(AsyncListener listener) {
			super(listener);
		}
		Object toResult(Object o) {
			return null;
		}
	}

	static class StringHandler extends AsyncHandler {
		private boolean mAllowNull;
		StringHandler(AsyncListener listener, boolean allowNull) {
			super(listener);
			mAllowNull = allowNull;
		}
		Object toResult(Object o) {
			// The cast throws for a non-String value; resultCallback catches that and delivers
			// null with SUCCESS.
			return toResult((String)o);
		}
		String toResult(String s) {
			return mAllowNull ? TextUtils.toNullIfEmpty(s) : TextUtils.toEmptyIfNull(s);
		}
	}

	static class StringToBookmarkHandler extends AsyncHandler {
		StringToBookmarkHandler(AsyncListener listener) {
			super(listener);
		}
		Object toResult(Object o) {
			return toResult((String)o);
		}
		Bookmark toResult(String s) {
			return Bookmark.toBookmarkOrNull(s);
		}
	}

	static class StringToIntHandler extends AsyncHandler {
		StringToIntHandler(AsyncListener listener) {
			super(listener);
		}
		Object toResult(Object o) {
			return toResult((String)o);
		}
		/**
		 * Null or empty input yields null without parsing. "42" yields 42, while "12a" makes the
		 * Integer constructor throw, and the swallowed exception also yields null.
		 */
		Integer toResult(String s) {
			Integer result = null;
			try {
				if (s != null && s.length() != 0) {
					result = new Integer(s);
				}
			}
			catch (Exception e) {
			}
			return result;
		}
	}
}
