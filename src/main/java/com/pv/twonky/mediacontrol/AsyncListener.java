/*
 * Receives an operation's result code and converted value when it finishes or its context closes.
 */
package com.pv.twonky.mediacontrol;

public interface AsyncListener {
	public void onAsyncResult(AsyncOperation operation, MediaControlResult result, Object value);
}
