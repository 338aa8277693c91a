package com.lenovo.homecloud.browse;

/**
 * Every action takes a Bookmark as its parameter, as noted below.
 */
public enum BrowseAction {
	ACTION_MEDIA_ALL,
	// need bookmark as param
	ACTION_MEDIA_ALBUM,
	// need bookmark as param
	ACTION_PICTURE_ALL,
	// need bookmark as param
	ACTION_PICTURE_TIME_ALBUM;
	// need bookmark as param
	private BrowseAction() {
	}
}
