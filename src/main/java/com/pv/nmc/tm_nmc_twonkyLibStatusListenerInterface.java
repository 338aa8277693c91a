package com.pv.nmc;

/**
 * Receives the status of the native library.
 */
public interface tm_nmc_twonkyLibStatusListenerInterface {

	public void libStatusCallback(int _status);

}
