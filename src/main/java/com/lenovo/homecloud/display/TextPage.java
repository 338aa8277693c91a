package com.lenovo.homecloud.display;

import java.util.ArrayList;

/**
 * One page cut by TextPaginator: its text, its number and the input offset where it starts, with
 * the touch states of the tags met on it.
 */
public class TextPage {
	private String text;
	private int index;
	private int startOffset;
	private ArrayList touchStates;

	public TextPage(String text, int index, int startOffset) {
		this.text = text;
		this.index = index;
		this.startOffset = startOffset;
	}

	public String getText() {
		return text;
	}

	public void setTouchStates(ArrayList touchStates) {
		this.touchStates = touchStates;
	}
}
