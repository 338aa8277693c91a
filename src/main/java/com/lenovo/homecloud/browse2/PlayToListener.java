/*
 * Callbacks a PlayToTask makes when a play request starts, produces a result, or is cancelled.
 */
package com.lenovo.homecloud.browse2;

import com.pv.twonky.mediacontrol.MediaControlResult;

public interface PlayToListener {

    public void onPlayStarted();

    public void onPlayResult(MediaControlResult result, PlayToResult playResult);

    public void onPlayStopped();

}
