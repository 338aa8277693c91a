package com.lenovo.homecloud.display;

/**
 * Holds a name, position, type and scale. No method here reads the name or the scale.
 */
public class TouchState {
	private String name = null;
	private float positionX = 0.0f;
	private float positionY = 0.0f;
	private byte type = 0;
	private float scaleX = 0.0f;
	private float scaleY = 0.0f;

	public TouchState(String name) {
		this.name = name;
	}

	public float getPositionX() {
		return positionX;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float getPositionY() {
		return positionY;
	}

	public void setPosition(float x, float y) {
		this.positionX = x;
		this.positionY = y;
	}

	public byte getType() {
		return type;
	}
}
