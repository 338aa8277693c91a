package com.pv.nmc;

/**
 * Receives the bytes of a download; an empty array ends the stream. The answer tells the native side whether to go on.
 */
public interface tm_nmc_downloadListenerInterface {

	public boolean downloadCallback(byte[] _data);

}
