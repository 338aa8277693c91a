/*
 * Adds nothing to DeviceMetadata; it only passes the renderer's Bookmark on.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * Metadata for renderer.
 */

public class RendererMetadata extends DeviceMetadata {

    public RendererMetadata(Bookmark b) {
        super(b);
    }
}
