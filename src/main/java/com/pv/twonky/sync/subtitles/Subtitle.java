package com.pv.twonky.sync.subtitles;

/**
 * The text of one subtitle event.
 */
public class Subtitle {
	private String text;

	public Subtitle(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
