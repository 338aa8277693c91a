/*
 * Subtitle for one MIDI text event, carrying its whole verse and the character span of its text
 * there, computed by MIDIParser.getSubtitle from escaped event texts.
 */
package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.subtitles.Subtitle;

public class MIDISubtitle extends Subtitle {
	private String verse = "";
	private int subverseStart = 0;
	private int subverseEnd = 0;

	/**
	 * Leaves the verse empty and both positions zero.
	 */
	public MIDISubtitle(String text) {
		super(text);
	}

	public MIDISubtitle(String text, String verse, int start, int end) {
		super(text);
		this.verse = verse;
		subverseStart = start;
		subverseEnd = end;
	}

	public int getEventEndPos() {
		return subverseEnd;
	}

	public int getEventStartPos() {
		return subverseStart;
	}

	public String getVerse() {
		return verse;
	}
}
