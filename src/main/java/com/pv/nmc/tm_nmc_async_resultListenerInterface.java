package com.pv.nmc;

/**
 * Receives completions of the *_async_jni calls. _request matches the ID written to their
 * requestId holder, and _ctx is the context that was passed.
 */
public interface tm_nmc_async_resultListenerInterface {

	/** Result callback.
	 *
	 * This callback will be called whenever an asynchronous operation
	 * completes.
	 *
	 * @param _ctx
	 *     Context associated with function that has completed.
	 * @param _request
	 *     Request ID associated with function that has completed.
	 * @param _out_params
	 *     The result data of the operation. The exact meaning of the
	 *     returned data as well as the exact type of object returned
	 *     depends on the actual asynchronous function that has been called.
	 * @param _error
	 *     Error value that indicates the reason for the completion of an
	 *     asynchronous operation.
	 */
	public void resultCallback(int _ctx, int _request, Object _out_params,  int _error);
	
}
