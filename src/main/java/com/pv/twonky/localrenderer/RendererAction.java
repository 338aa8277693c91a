package com.pv.twonky.localrenderer;

import java.util.Set;

/**
 *  The available actions of a local renderer.
 */
public enum RendererAction {

	/**
	 * Triggers start playing the current item
	 */
	PLAY(0x01),

	/**
	 * Triggers stopping playing the current item
	 */
	STOP(0x02),

	/**
	 * Triggers pause playing the current item
	 */
	PAUSE(0x04),

	/**
	 * Triggers skipping to next item
	 */
	NEXT(0x10),

	/**
	 * Triggers going back to previous item
	 */
	PREVIOUS(0x20),

	/**
	 * Start recording the current item
	 */
	RECORD(0x40),

	/**
	 * Seek in milliseconds
	 */
	SEEK_MILLIS(0x80),

	/**
	 * Seek in bytes
	 */
	SEEK_BYTES(0x100);

	private final int mCode;

	RendererAction(final int code) {
		mCode = code;
	}

	/**
	 * static method for casting a set of enumerations to an integer
	 */
	static int toBits(Set set) {
		int code = 0;

		if (set != null) {
			for (Object action : set) {
				// Every element must be a RendererAction, or the cast throws ClassCastException.
				code |= ((RendererAction) action).mCode;
			}
		}

		// No constant owns bit 0x08; it is only ever derived from the two seek bits.
		if ((code & ( SEEK_MILLIS.mCode | SEEK_BYTES.mCode )) != 0) {
			code |= 0x0008; // any seek action also sets bit 0x08
		}

		return code;
	}
}
