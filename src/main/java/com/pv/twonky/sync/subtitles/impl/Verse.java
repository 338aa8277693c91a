/*
 * Holds a verse's combined text and a shallow copy of its events, so MIDIParser can clear and
 * reuse its working list.
 */
package com.pv.twonky.sync.subtitles.impl;

import java.util.ArrayList;

class Verse {

private ArrayList events;
private String verse = "";
final MIDIParser parser;

public Verse(MIDIParser parser, String verse, ArrayList events) {
	this.parser = parser;
	this.verse = verse;
	this.events = (ArrayList) events.clone();
}

public ArrayList getEvents() {
	return events;
}

public String getVerse() {
	return verse;
}
}
