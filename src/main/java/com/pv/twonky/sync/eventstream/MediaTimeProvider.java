package com.pv.twonky.sync.eventstream;

/**
 * Supplies the current position of the playing media, which the stream's events are timed against.
 */
public interface MediaTimeProvider {
	long getCurrentPosition();
}
