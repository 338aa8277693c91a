package com.pv.twonky.mediacontrol;

public enum ServerType {
	/**Internal type representing a WebDav server.*/
	WEBDAV(0),
	
	/**Internal type representing a Proxy server.*/
	PROXY(1),
	
	/**Internal type representing a Stationary server.*/
	STATIONARY(2);
	
	/**
	 * Ids match the declaration order only by position. Read mId, not ordinal(), for the code.
	 */
	final int mId;
	private ServerType(int id) {
		mId = id;
	}
}
