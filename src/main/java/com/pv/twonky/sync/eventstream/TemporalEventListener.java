package com.pv.twonky.sync.eventstream;

/**
 * Listener for changes to the Temporal Event Stream
 * 
 * NOTE: never use <code>TemporalEventStream.updateCurrentEvents()</code>
 * in this callback, as these callbacks are invoked from within that update
 * 
 * @see com.pv.twonky.sync.eventstream.TemporalEventStream#updateCurrentEvents()
 * 
 */
public interface TemporalEventListener {
	void onCurrentEventsChanged(TemporalEventStream eventstream);
	void onTemporalEvent(TemporalEventStream eventstream, TemporalEvent event);
	void onTemporalEventExpired(TemporalEventStream eventstream, TemporalEvent event);
}
