package com.pv.nmc;

/**
 * Receives the progress events of a context; the answer tells the native side whether to go on.
 */
public interface tm_nmc_progressListenerInterface {

	public boolean progressCallback(int _ctx, int _eventMask);

}
