/*
 * Data holder that buildResult fills with the media result, renderer details, item, media type and
 * play state.
 */
package com.lenovo.homecloud.browse2;

import com.pv.twonky.mediacontrol.MediaControlResult;

public class PlayToResult {

    public MediaControlResult mediaResult;

    public String rendererBookmark;
    public String rendererName;

    public String currentItem;
    public String mediaType;
    public String playState;

}
