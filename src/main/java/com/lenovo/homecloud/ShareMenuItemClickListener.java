/*
 * Handles the share popup: position 0 asks the server for the media's physical path, position 1
 * hands off to sendMedia, and the popup is dismissed after any choice. The path is requested only
 * when the session token equals the current device id, external storage is mounted and the file is
 * at most 50 MiB. Otherwise a toast or the cannot-share alert is shown instead.
 */
package com.lenovo.homecloud;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class ShareMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final VideoPlayActivity videoActivity;

    ShareMenuItemClickListener(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        switch (position) {
            case 0:
                // A null token, or a token that differs from the current device id, shows the
                // unsupported toast and requests nothing.
                if (SessionState.getSessionToken() == null
                        || !SessionState.getSessionToken().equals(
                        SessionState.getCurrentDeviceId())) {

                    Toast.makeText(
                            videoActivity.context.getApplicationContext(),
                            R.string.media_share_no_support,
                            Toast.LENGTH_SHORT).show();

                } else {
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        // Bytes converted to MiB. For example, 52 428 800 bytes gives 50.0, which
                        // still passes because only sizes above 50.0 are refused.
                        final double size = videoActivity.currentData.getSize()
                                / (1024.0 * 1024.0);
                        if (size > 50.0) {

                            videoActivity.showCannotShareAlert();
                        } else {
                            // The object id and the raw byte count in string form, not the MiB
                            // value, are sent. The reply goes to networkListener.
                            ServiceRequestFactory.getInstance().mediaPhysicalPathGet(
                                    videoActivity.currentData.getObjectId(),
                                    String.valueOf(videoActivity.currentData.getSize()),
                                    videoActivity.networkListener);
                        }
                    } else {
                        Toast.makeText(
                                videoActivity.context.getApplicationContext(),
                                R.string.task_no_sdcard,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                // sendMedia is passed null here.
                videoActivity.sendMedia(null);
                break;
            default:
                break;
        }
        // Runs after every branch, including unknown positions.
        videoActivity.popupWindow.dismiss();
    }
}
