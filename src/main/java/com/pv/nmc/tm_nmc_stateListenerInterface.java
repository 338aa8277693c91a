package com.pv.nmc;

/**
 * Receives the state changes of the native library as key and value, e.g. NMCRunState and Running.
 */
public interface tm_nmc_stateListenerInterface {

	public void stateCallback(String _key, String _value);

}
