package com.pv.nmc;

/**
 * Receives the renderer status events of the native DMR control point: device events, or a transport state with the name of what changed.
 */
public interface tm_dmr_cp_statusListenerInterface {

	public void statusCallback(int _src, int _eventType, String _eventData);

}
