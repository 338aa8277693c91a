/*
 * Handle for a pending native request, used to cancel it or change its timeout.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.DynamicProxy;

@DynamicProxy.ReportingInterface
public interface AsyncOperation {
	public boolean cancel();
	public boolean setTimeout(long timeoutMilliseconds);
}
