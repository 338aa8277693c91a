/*
 * Lists playlist formats, each carrying an integer code; WPL's code is 0.
 */
package com.pv.twonky.mediacontrol;

public enum PlaylistFormat
{
    WPL (0);

    private int mPlaylistFormat;

    private PlaylistFormat(int playlistFormat)
    {
        mPlaylistFormat = playlistFormat;
    }

    int getCode()
    {
        return mPlaylistFormat;
    }
}
