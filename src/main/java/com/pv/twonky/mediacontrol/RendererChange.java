/*
 * Turns the event-data strings of native renderer notifications into change kinds. A lookup table
 * keyed by each constant's code is filled once from all constants when the enum class loads.
 */
package com.pv.twonky.mediacontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines renderer change events.
 *
 */
enum RendererChange {
    NO_CHANGE                   (""),
    METADATA_CHANGED            ("DmrChangedMetadata"),
    AVAILABLE_ACTIONS_CHANGED   ("DmrChangedActions"),
    VOLUME_CHANGED              ("DmrChangedVolume"),
    MUTE_CHANGED                ("DmrChangedMute"),
    STATUS_CHANGED              ("DmrChangedState"),
    ERROR_STATUS_CHANGED        ("DmrChangedStatus"),
    DURATION_CHANGED            ("DmrChangedDuration"),
    LOUDNESS_CHANGED            ("DmrChangedLoudness"),
    CONTRAST_CHANGED            ("DmrChangedContrast"),
    BRIGHTNESS_CHANGED          ("DmrChangedBrightness"),
    PARENTAL_RATING_CHANGED     ("DmrChangedParentalRating");

    private String mString;

    RendererChange(String s)
    {
        mString = s;
    }

    /**
     * Keyed by each constant's code. If two constants shared a code, the later one put would
     * replace the earlier.
     */
    private static Map sMap = new HashMap();

    static
    {
        RendererChange[] s = RendererChange.values();

        for (RendererChange v : s)
        {
            sMap.put(v.mString, v);
        }
    }

    /**
     * Any string with no entry falls back to NO_CHANGE, including null, so callers never get null
     * back.
     */
    static RendererChange getRendererChange(String m)
    {
        RendererChange v = (RendererChange) sMap.get(m);

        if (null == v)
        {
            v = RendererChange.NO_CHANGE;
        }

        return v;
    }

    String getStringCode()
    {
        return mString;
    }
}
