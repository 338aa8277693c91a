package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_metadataListenerInterface;
import com.pv.twonky.metadata.Metadata;

class ContextBaseImpl$MetadataReceiver implements tm_nmc_metadataListenerInterface {

	final Metadata mMap;
	
	ContextBaseImpl$MetadataReceiver(Metadata map) {
		mMap = map;
	}
	
	/**
	 * Only flags == 1 stores the value; any other flags returns false. Interning lets repeated
	 * property names share one String.
	 */
	public boolean metadataCallback(int flags, String propertyName, String value, int index) {
		boolean result = true;
		if (flags == 1) {
			mMap.setValue(propertyName.intern(), index, value);
		}
		else {
			result = false;
		}
		return result;
	}
	
}
