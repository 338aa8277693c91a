package com.pv.nmc;

/**
 * Receives renderer state changes by UUID from the native DMR control point.
 */
public interface tm_dmr_cp_rendererStateListenerInterface {

	public boolean rendererStateCallback(String _uuid, int _state);

}
