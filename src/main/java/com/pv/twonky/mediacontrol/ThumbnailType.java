package com.pv.twonky.mediacontrol;

public enum ThumbnailType {
	/** thumbnail for the device (server/renderer)*/
	DEVICE(0),
	/** thumbnail for the current server content*/
	ITEM_ON_SERVER(1),
	/** thumbnail for the current renderer content*/
	ITEM_ON_RENDERER(2),
	/** thumbnail for an item in the renderer queue*/
	ITEM_IN_QUEUE(3);
	
	/**
	 * Codes 0–3 follow declaration order. Reordering the constants changes ordinal() but not
	 * mCode.
	 */
	final int mCode;
	
	private  ThumbnailType(int code) {
		mCode = code;
	}
}
