/*
 * Receives the outcome of a play-to request and reports it to the user through PlayControl. On
 * success it plays the arrow animation and passes the renderer's bookmark, media type, status and
 * name to PlayControl.addPlayData. When the device is gone it opens a device picker so the user
 * can choose another renderer. Any other result only shows a message. The start and stop callbacks
 * do nothing.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.SettingHCCBroadcastDeviceListActivity;
import com.lenovo.homecloud.browse2.PlayToListener;
import com.lenovo.homecloud.browse2.PlayToResult;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererStatus;

class PlayToResultListener implements PlayToListener {
    final PlayControl playControl;

    PlayToResultListener(PlayControl playControl) {
        this.playControl = playControl;
    }

    public void onPlayStarted() {

    }

    public void onPlayStopped() {

    }

    /**
     * Every branch shows a toast with duration Toast.LENGTH_SHORT.
     */
    public void onPlayResult(MediaControlResult mediaControlResult, PlayToResult result) {
        RendererStatus status;
        switch (mediaControlResult) {
            case SUCCESS:
                Toast.makeText(this.playControl.getContext().getApplicationContext(),
                        R.string.play_to_success, Toast.LENGTH_SHORT).show();
                playControl.playArrowAnimation();
                String bookmark = result.rendererBookmark;
                String mediaType = result.mediaType;
                String rendererName = result.rendererName;
                // valueOf throws for a null or unknown name, so playState must be a RendererStatus
                // constant name; a null playState is passed on as a null status.
                if (result.playState != null) {
                    status = RendererStatus.valueOf(result.playState);
                } else {
                    status = null;
                }
                Log.d("PlayControl", "mediaType = " + mediaType);
                playControl.addPlayData(bookmark, mediaType, status, rendererName);
                return;
            case DEVICE_GONE:
                // The renderer disappeared: let the user pick another device
                Intent intent = new Intent(this.playControl.getContext(),
                        SettingHCCBroadcastDeviceListActivity.class);
                // The picker gets the item and media type so it can offer them to another device;
                // it reads the type as 1 music, 2 video, 3 pictures. Launching it casts the
                // PlayControl context to Activity, so that context must be one.
                intent.putExtra("mediamark",
                        result.currentItem);
                // The comparison ignores case. A media type that matches neither VIDEO nor IMAGE,
                // including a null one, gives 1.
                intent.putExtra("fromType",
                        MediaType.VIDEO.toString().equalsIgnoreCase(result.mediaType) ? 2
                                : MediaType.IMAGE.toString().equalsIgnoreCase(result.mediaType) ? 3 : 1);
                intent.putExtra("renderer_device_screen_bg", 1);
                ((Activity) this.playControl.getContext()).startActivityForResult(
                        intent, 1);
                // The failure toast is shown even though the picker has already been launched.
                Toast.makeText(this.playControl.getContext().getApplicationContext(),
                        R.string.play_to_fail, Toast.LENGTH_SHORT).show();
                return;
            case NO_SUPPORTED_OBJECTS:
                Toast.makeText(this.playControl.getContext().getApplicationContext(),
                        R.string.play_to_no_supported_objects, Toast.LENGTH_SHORT).show();
                return;
            // Every result not named above lands here and shows the generic failure message.
            default:
                Toast.makeText(this.playControl.getContext().getApplicationContext(),
                        R.string.play_to_fail, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
