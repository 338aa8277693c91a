/*
 * Holds where a library list is positioned: a display name for the location, the bookmark to
 * browse, whether entries may be drilled into, and an optional well-known bookmark. Values are set
 * only through the constructors and cannot change afterwards.
 */
package com.pv.twonky.managedlist;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.WellKnownBookmark;

public class NavigationInfo {
    private Bookmark mBookmark;
    private String mLocation;
    /**
     * Defaults to true, so the first two constructors always allow drill-down.
     */
    private Boolean mDrillDown = true;
    private WellKnownBookmark mWellKnownBookmark;

    public NavigationInfo(String name, Bookmark urn) {
        mLocation = name;
        mBookmark = urn;
    }

    /**
     * Only this constructor sets the well-known bookmark; the others leave it null.
     */
    public NavigationInfo(String name, Bookmark urn, WellKnownBookmark wellKnownBookmark) {
        mLocation = name;
        mBookmark = urn;
        mWellKnownBookmark = wellKnownBookmark;
    }

    /**
     * The flag is a boxed Boolean, so a caller can pass null here and getDrillDown will then
     * return null.
     */
    public NavigationInfo(String name, Bookmark urn, Boolean drillDown) {
        mLocation = name;
        mBookmark = urn;
        mDrillDown = drillDown;
    }

    public Bookmark getBookmark() {
        return mBookmark;
    }

    public Boolean getDrillDown() {
        return mDrillDown;
    }

    public String getLocationName() {
        return mLocation;
    }

    public WellKnownBookmark getWellKnownBookmark() {
        return mWellKnownBookmark;
    }
}
