/*
 * Handler for the upload screen that completes the local media load on message 0. It marks the
 * local list as loaded, asks the media scanner to scan external storage, and passes the selection
 * for the current media type and the remote items to page 0. It shows the select-all button when
 * page 0 is current and dismisses the loading dialog. It then starts the server file-list request
 * for the media type taken from the launching intent's flags.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.view.BasePageView;

/**
 * The handler of upload page.
 */
class UploadHandler extends Handler {

    final UpLoadActivity activity;

    /**
     * Constructor
     * 
     * @param activity_ The activity
     */
    UploadHandler(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Loading complete
        case 0:
            activity.localListLoaded = true;
            // Ask the media scanner to scan.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
           
            // Media types 0, 1 and 2 choose the image, video and music selections. Any other value
            // skips the page update.
            if (activity.mediaType == 0) {
                ((BasePageView)activity.pages.get(0)).onDataLoaded(activity.imageSelection, activity.remoteItems);
            } else if (activity.mediaType == 1) {
                ((BasePageView)activity.pages.get(0)).onDataLoaded(activity.videoSelection, activity.remoteItems);
            } else if (activity.mediaType == 2) {
                ((BasePageView)activity.pages.get(0)).onDataLoaded(activity.musicSelection, activity.remoteItems);
            } 
            
            // The button is made visible only when page 0 is the current page.
            if (activity.viewPager.getCurrentItem() == 0) {
                activity.selectAllButton.setVisibility(View.VISIBLE);
            }
            activity.dismissLoading();
            
            // Request the file list for the current media type.
            activity.mediaType = activity.getIntent().getFlags();
            // Flags other than 0 to 2 start no request and leave loadTask unchanged.
            switch (activity.mediaType) {
            case 0:
                // The request is kept in loadTask so that UploadBackKeyListener can cancel it
                // while it runs.
                activity.loadTask = ServiceRequestFactory.getInstance().fileListGet(AppPaths.getPhotoType(), activity);
                break;
            case 1:
                activity.loadTask = ServiceRequestFactory.getInstance().fileListGet(AppPaths.getVideoType(),
                        activity);
                break;
            case 2:
                activity.loadTask = ServiceRequestFactory.getInstance().fileListGet(AppPaths.getMusicType(), activity);
                break;
            }
            break;
        default:
            break;
        }
    }
}
