package com.lenovo.homecloud.display;

/**
 * Holds a name, size, type and position. No method here reads the name or the position.
 */
public class TouchState {
	private String name = null;
	private float width = 0.0f;
	private float height = 0.0f;
	private byte type = 0;
	private float left = 0.0f;
	private float top = 0.0f;

	public TouchState(String name) {
		this.name = name;
	}

	public float getWidth() {
		return width;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setPosition(float left, float top) {
		this.left = left;
		this.top = top;
	}

	public float getHeight() {
		return height;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public byte getType() {
		return type;
	}
}
