/*
 * Shared plumbing for pending asynchronous operations. Each handler registers itself in a static
 * identity map when constructed and leaves the map when its result is delivered or it is released.
 * notifyResult takes and clears the listener under one lock, so the listener is reached at most
 * once even if a native callback and onContextsInvalid race. cancel and setTimeout forward the
 * request id the native call wrote into the id holder, and both return false once the validation
 * counter has moved on.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_int32_class_j;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

abstract class AsyncHandlerBase implements AsyncOperation {
	static final String TAG = "AsyncHandler";
	
	private static final Object lock = new Object();
	/**
	 * Identity map of every pending handler, replaced as a whole by onContextsInvalid.
	 */
	private static Map sAllHandlers = new IdentityHashMap();
	
	private tm_int32_class_j mIdHolder = new tm_int32_class_j(0);
	private AsyncListener mListener;
	/**
	 * Snapshot of the global validation counter; once invalidateAllContexts increments it, cancel
	 * and setTimeout stop reaching the native layer.
	 */
	private int mValidAt = ContextBaseImpl.sValidation;
	/**
	 * The object given to the listener as the operation; wrap replaces it with the TraceMode
	 * proxy, so the listener sees the same object the caller received.
	 */
	private AsyncOperation mThis = this;
	
	protected AsyncHandlerBase(AsyncListener listener) {
		mListener = listener;
		synchronized (lock) {
			sAllHandlers.put(this, this);
		}
	}
	
	private boolean checkValid() {
		boolean valid = (mValidAt == ContextBaseImpl.sValidation);
		if (!valid) {
			MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
		}
		return valid;
	}
	
	static void onContextsInvalid() {
		Map toNotify;
		synchronized (lock) {
			// The map is swapped under the lock and the handlers are notified outside it, so
			// listeners run without holding the lock. Each handler's own removal in notifyResult
			// then finds nothing in the new map.
			toNotify = sAllHandlers;
			sAllHandlers = new IdentityHashMap();
		}
		for (Iterator it = toNotify.keySet().iterator();it.hasNext();) {
			AsyncHandlerBase base = (AsyncHandlerBase)it.next();
			base.notifyResult(MediaControlResult.CONTEXT_CLOSED, null);
		}
	}
	
	static int toInt(long i) {
		// Clamps to int range: 3000000000 becomes 2147483647 and -3000000000 becomes -2147483648.
		return i > Integer.MAX_VALUE ? Integer.MAX_VALUE : i < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int)i;
	}

	public boolean cancel() {
		return !checkValid() ? false : MediaControlResult.check(tm_nmc_common_j.tm_nmc_cancel_async_command(mIdHolder.Value));
	}
	
	tm_int32_class_j getIdHolder() {
		return mIdHolder;
	}
	
	/**
	 * Clearing mListener under the lock makes any second call a no-op.
	 */
	void notifyResult(MediaControlResult result, Object o) {
		AsyncListener listener;
		synchronized (lock) {
			sAllHandlers.remove(this);
			listener = mListener;
			mListener = null;
		}
		if (listener != null) {
			listener.onAsyncResult(mThis, result, o);
		}
	}
	
	void release() {
		synchronized (lock) {
			sAllHandlers.remove(this);
		}
		mListener = null;
	}
	
	public boolean setTimeout(long timeoutMilliseconds) {
		return !checkValid() ? false : MediaControlResult.check(tm_nmc_common_j.tm_nmc_set_async_timeout(mIdHolder.Value, toInt(timeoutMilliseconds)));
	}
	
	AsyncOperation wrap() {
		return (mThis = (AsyncOperation)TraceMode.wrap(this, TAG));
	}
}
