package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.util.Log;

abstract class AsyncHandler extends AsyncHandlerBase implements tm_nmc_async_resultListenerInterface {
	
	AsyncHandler(AsyncListener listener) {
		super(listener);
	}
	
	/**
	 * Only a SUCCESS result is converted. If conversion throws, it is logged and the listener
	 * still gets the result code with a null value. Exceptions are logged, not thrown back to the
	 * native caller.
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
}
