package com.pv.twonky.sync.cdg;

/**
 * Draws the CD+G frames that CDGReader decodes: pixels are colour indices into a 16-colour table.
 */
public interface CDGRenderer {
	void setPixel(int x, int y, int colorIndex, boolean xor);
	void setColor(byte red, byte green, byte blue, int index);
	void clearScreen(int colorIndex);
	void clearBorder(int colorIndex);
	void paint();
}
