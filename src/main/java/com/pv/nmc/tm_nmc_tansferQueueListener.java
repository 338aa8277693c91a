package com.pv.nmc;

/**
 * Receives the events of the native file transfer queue.
 */
public interface tm_nmc_tansferQueueListener {

	public void onTransferQueueEvent(int _transferId, int _status, int _error, long _bytes);

}
