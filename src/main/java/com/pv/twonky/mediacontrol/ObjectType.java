/*
 * Maps object kinds to a display name and a UPnP class. fromString matches names exactly, and
 * fromUpnpClass takes the first class that is a prefix of the input. Both search sOrdererTypes,
 * not values(), and return UNKNOWN for null, empty or unmatched input.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

public enum ObjectType {
	AUDIO               ("Audio",                       "object.item.audioItem"),
    DIRECTORY           ("Directory",                   "object.container"),
    IMAGE               ("Image",                       "object.item.imageItem"),
    ITEM                ("Item",                        "object.item"),
    PLAYLIST            ("PlaylistDirectory",           "object.container.playlistContainer"),
    RENDERER            ("Renderer",                    "renderer"),
    SERVER              ("Server",                      "server"),
    UNKNOWN             ("Unknown",                     "unknown"),
	VIDEO               ("Video",                       "object.item.videoItem"),

    FOLDER              ("Folder",                      "object.container.storageFolder"),
	MUSIC_ALBUM         ("Music Album",                 "object.container.album.musicAlbum"),
    MUSIC_ARTIST        ("Music Artist Directory",       "object.container.person.musicArtist"),
    PHOTO_ALBUM         ("Photo Album",                 "object.container.album.photoAlbum"),
    GENRE               ("Genre Directory",             "object.container.genre")
    ;

    /**
     * The order decides prefix lookups, because broad classes are prefixes of narrower ones.
     * "object.container.album.musicAlbum" also starts with DIRECTORY's "object.container", but
     * MUSIC_ALBUM is checked first. AUDIO, IMAGE and VIDEO precede ITEM, so
     * "object.item.audioItem.musicTrack" gives AUDIO. UNKNOWN is left out, so it comes back only
     * as the default.
     */
    private static final ObjectType[] sOrdererTypes = {
    	RENDERER, SERVER, AUDIO, IMAGE, VIDEO, ITEM, MUSIC_ALBUM, PHOTO_ALBUM,
    	MUSIC_ARTIST, GENRE, FOLDER, PLAYLIST, DIRECTORY
    };

    private final String        mPvType;
    private final String        mUpnpClass;
    
    private ObjectType(String pvType, String upnpClass)
	{
		mPvType = pvType;
		mUpnpClass = upnpClass;
	}
    
    /**
     * Exact, case-sensitive match, so "Music Album" gives MUSIC_ALBUM but "music album" gives
     * UNKNOWN.
     */
    public static ObjectType fromString(String item){
    	ObjectType objectType = ObjectType.UNKNOWN;
        if (!TextUtils.isEmpty(item)) {
            for (ObjectType type : sOrdererTypes) {
                if (item.equals(type.toString())) {
                    objectType = type;
                    break;
                }
            }
        }

        return objectType;
    }

    public static ObjectType fromUpnpClass(String item) {
        ObjectType objectType = ObjectType.UNKNOWN;

        if (!TextUtils.isEmpty(item)) {
            for (ObjectType type : sOrdererTypes) {
                if (item.startsWith(type.toUpnpClass())) {
                    objectType = type;
                    break;
                }
            }
        }

        return objectType;
    }

	public String toString()
	{
		return mPvType;
	}
	
	public String toUpnpClass(){
		return mUpnpClass;
	}
}
