package com.pv.nmc;

/**
 * Fills the buffer with the next bytes of an upload. Returns the count read, 0 at the end of the stream, -1 on error.
 */
public interface tm_nmc_uploadListenerInterface {

	public int uploadCallback(byte[] _buf);

}
