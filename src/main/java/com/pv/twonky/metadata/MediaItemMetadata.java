/*
 * Adds a cached duration and a derived file extension to media object metadata. getDuration parses
 * the duration text once and keeps the result until propertiesChanged clears the cache.
 * propertiesChanged also takes the extension from the first resource URI and stores it as a
 * property.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.Log;
import com.pv.util.TextUtils;

/**
 * A simple wrapper around a Bookmark object.
 * @hide
 */
public class MediaItemMetadata extends MediaObjectMetadata {

    private static final String TAG = "MediaItemMetadata";

    public static final String DURATION         = "pv:duration".intern();
    public static final String EXTENSION        = "pv:extension".intern();

    public static final String SUPPORTED       	= "Supported".intern();
    public static final String TRACK_NUMBER     = "TrackNumber".intern();
    public static final String TRACK_URI        = "TrackURI".intern();

    private static final int MAX_EXTENSION_LENGTH = 7;

    private long mDuration;
    private boolean mDurationSet;
    private String mDurationStr = null;

    public MediaItemMetadata(Bookmark bkmk) {
        super(bkmk);
    }

    public long getDuration() {
        if (! mDurationSet) {
            // The flag is set before parsing, so a missing or unparsable duration is not retried
            // on later calls.
            mDurationSet = true;
            mDurationStr = (String) get(DURATION);
            if (TextUtils.isEmpty(mDurationStr))
                mDurationStr = (String) get(MediaResource.RESOURCE_DURATION);

            if (! TextUtils.isEmpty(mDurationStr)) {
                try {
                    // For "1:02:03.5" the fields give 1, then 1*60+2=62, then
                    // (62*60+3.5)*1000=3723500 ms. Fewer than three fields throw
                    // ArrayIndexOutOfBoundsException, which is caught below.
                    String[] fields = mDurationStr.split(":");
                    // this doesn't work with month, day, or year values that may
                    // be non-zero
                    mDuration = Long.parseLong(fields[0]);
                    mDuration = mDuration * 60L + Long.parseLong(fields[1]);
                    mDuration = (long)((mDuration * 60L + Double.parseDouble(fields[2])) * 1000);
                }
                catch (Exception e) {
                    Log.w(TAG, "Exception parsing duration: " + mDurationStr, e);
                    // On failure the duration becomes 0, but mDurationStr keeps the text that
                    // failed to parse.
                    mDuration = 0L;
                }
            }
        }

        return mDuration;
    }

    public String getDurationStr() {
        // The duration text is only loaded by getDuration, so it is called first to fill
        // mDurationStr.
        if (! mDurationSet)
            getDuration();
        return mDurationStr;
    }

    public String getTitle() {
        return (String) get(TITLE);
    }

    @Override
    public void propertiesChanged() {
        super.propertiesChanged();
        mDuration = 0L;
        mDurationSet = false;
        mDurationStr = null;
        
        String mediaUrl = (String) get(MediaResource.RESOURCE_URI);
        if (mediaUrl != null) {
            int period = mediaUrl.lastIndexOf('.');
            // The extension is kept only when at most MAX_EXTENSION_LENGTH characters follow the
            // last period. For "a/song.mp3" the period is at 6, and 7 >= 10-7, so "mp3" is stored.
            // A trailing period stores an empty extension.
            if (period >= 0 && period + 1 >= mediaUrl.length() - MAX_EXTENSION_LENGTH)
                put(EXTENSION, mediaUrl.substring(period + 1));
        }
    }

}
