/*
 * Defines a fixed set of bookmark constants, each built from a category string, and keeps a
 * registry from string to constant so a string can be turned back into its shared instance. Each
 * private constructor call both passes the string to Bookmark and registers the instance, so
 * lookup only ever finds the constants declared here, and equality is by identity.
 */
package com.pv.twonky.mediacontrol;

import java.util.HashMap;
import java.util.Map;

public final class WellKnownBookmark extends Bookmark {
	private static final long serialVersionUID	= 1L;
	
	/**
	 * Must stay declared above the constants: static initializers run in text order, so moving it
	 * below them would leave it null when the first constructor calls put.
	 */
	private static final Map sBookmarkMap = new HashMap();
	
	/* Audio Categories */
	public static final WellKnownBookmark MUSIC						= new WellKnownBookmark(".,music"); 
	public static final WellKnownBookmark MUSIC_ALL					= new WellKnownBookmark(".,music/all");
	public static final WellKnownBookmark MUSIC_PLAYLISTS			= new WellKnownBookmark(".,music/playlists");
	public static final WellKnownBookmark MUSIC_GENRE				= new WellKnownBookmark(".,music/genre");
	public static final WellKnownBookmark MUSIC_ARTISTS				= new WellKnownBookmark(".,music/artists");
	public static final WellKnownBookmark MUSIC_ALBUMS				= new WellKnownBookmark(".,music/albums");
	public static final WellKnownBookmark MUSIC_FOLDERS				= new WellKnownBookmark(".,music/folders");
	public static final WellKnownBookmark MUSIC_RATING				= new WellKnownBookmark(".,music/rating");
	public static final WellKnownBookmark MUSIC_ARTISTINDEX			= new WellKnownBookmark(".,music/artistindex");
	public static final WellKnownBookmark MUSIC_ARTISTALBUM			= new WellKnownBookmark(".,music/artistalbum");
	public static final WellKnownBookmark MUSIC_GENREARTISTALBUM	= new WellKnownBookmark(".,music/genreartistalbum");
	
	/* Image Categories */
	public static final WellKnownBookmark PICTURES					= new WellKnownBookmark(".,picture");
	public static final WellKnownBookmark PICTURES_ALL				= new WellKnownBookmark(".,picture/all");
	public static final WellKnownBookmark PICTURES_PLAYLISTS		= new WellKnownBookmark(".,picture/playlists");
	public static final WellKnownBookmark PICTURES_FOLDERS			= new WellKnownBookmark(".,picture/folders");
	public static final WellKnownBookmark PICTURES_DATE 			= new WellKnownBookmark(".,picture/date");
	public static final WellKnownBookmark PICTURES_ALBUMS 			= new WellKnownBookmark(".,picture/albums");
	public static final WellKnownBookmark PICTURES_KEYWORDS 		= new WellKnownBookmark(".,picture/keywords");
	public static final WellKnownBookmark PICTURES_RATING 			= new WellKnownBookmark(".,picture/rating");

	/* Video Categories */
	public static final WellKnownBookmark VIDEO						= new WellKnownBookmark(".,video");
	public static final WellKnownBookmark VIDEO_ALL					= new WellKnownBookmark(".,video/all");
	public static final WellKnownBookmark VIDEO_PLAYLISTS			= new WellKnownBookmark(".,video/playlists");	
	public static final WellKnownBookmark VIDEO_GENRE				= new WellKnownBookmark(".,video/genre");
	public static final WellKnownBookmark VIDEO_ACTORS				= new WellKnownBookmark(".,video/actors");
	public static final WellKnownBookmark VIDEO_ALBUMS				= new WellKnownBookmark(".,video/albums");
	public static final WellKnownBookmark VIDEO_SERIES				= new WellKnownBookmark(".,video/series");
	public static final WellKnownBookmark VIDEO_FOLDERS				= new WellKnownBookmark(".,video/folders");
	public static final WellKnownBookmark VIDEO_RATING				= new WellKnownBookmark(".,video/rating");
	
	/* Playlist Categories */
	public static final WellKnownBookmark PLAYLISTS					= new WellKnownBookmark(".,playlists");
	
	/**
	 * Private, so the constants below are the only instances; declaring another constant registers
	 * it automatically.
	 */
	private WellKnownBookmark(String value) {
		super(value);
		// put returns the previous value for the key, so a second constant with the same string
		// gets a non-null result here and the Error aborts class initialization instead of
		// silently replacing the first.
		if (sBookmarkMap.put(value, this) != null) {
			throw new Error("Duplicate WellKnownBookmark String!!!");
		}
	}
	
	/**
	 * Exact-match lookup: ".,music/all" gives MUSIC_ALL, while any other string, including null or
	 * one differing in case or a trailing slash, gives null.
	 */
	public static WellKnownBookmark toWellKnownBookmark(String value) {
		return (WellKnownBookmark)sBookmarkMap.get(value);
	}
	
	/**
	 * Checks for equality of this wellknown bookmark and the specified object
	 * 
	 * @param obj	the object to compare
	 * @return true,  if this wellknown bookmark equals the specified object
	 * 		   false, if this wellknown bookmark is not the same instance as obj
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity is enough because each string maps to exactly one instance; a plain Bookmark
		// with the same string is never equal to a constant.
		return this == obj;
	}

}
