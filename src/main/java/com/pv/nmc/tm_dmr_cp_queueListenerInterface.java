package com.pv.nmc;

/**
 * Receives the queue events of the native DMR control point, with the old and new index where they apply.
 */
public interface tm_dmr_cp_queueListenerInterface {

	public void queueCallback(int _src, int _eventType, int _oldIndex, int _newIndex);

}
