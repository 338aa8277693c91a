package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * Metadata for a container (folder, album, playlist).
 */
public class MediaContainerMetadata extends MediaObjectMetadata {

    public MediaContainerMetadata(Bookmark bkmk) {
        super(bkmk);
    }
}
