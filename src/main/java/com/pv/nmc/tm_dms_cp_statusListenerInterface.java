package com.pv.nmc;

/**
 * Receives the server status events of the native DMS control point (device detected, lost, updated).
 */
public interface tm_dms_cp_statusListenerInterface {

	public void statusCallback(int _ctx, int _action, String _data);

}
