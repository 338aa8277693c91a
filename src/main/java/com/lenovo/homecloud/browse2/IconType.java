/*
 * Icon kinds a list row can show: media categories, device kinds, and a renderer's online status.
 */
package com.lenovo.homecloud.browse2;

public enum IconType {
    UP,
    FILE,
    DIRECTORY,
    ARTIST,
    AUDIO,
    FAVORITE,
    GENRE,
    IMAGE,
    MUSIC_ALBUM,
    PHOTO_ALBUM,
    PLAYLIST,
    VIDEO,
    RENDERER,
    SERVER,

    /** Renderer在线状态 */
    OFFLINE,
    ONLINE,
    WAKING_UP
}
