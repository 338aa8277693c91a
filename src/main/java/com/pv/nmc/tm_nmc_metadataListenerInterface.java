package com.pv.nmc;

/**
 * Receives the properties of an object one by one from load_metadata; the answer tells the native side whether to go on.
 */
public interface tm_nmc_metadataListenerInterface {

	public boolean metadataCallback(int _flags, String _name, String _value, int _index);

}
