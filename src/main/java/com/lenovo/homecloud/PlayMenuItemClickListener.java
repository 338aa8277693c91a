/*
 * Carries out the picture viewer's more-menu commands against the item at currentIndex. Download,
 * share and delete run only when the session token equals the current device id, and download and
 * share also need mounted external storage. Download and share set pendingAction and request the
 * item's physical path, so PlayNetworkCallback completes the job when the reply arrives.
 */
package com.lenovo.homecloud;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles more-menu rows by index: 0 play to renderer, 1 download, 2 share, 3 details, 4 delete,
 * 5 print. The menu is dismissed after every row.
 */
class PlayMenuItemClickListener implements AdapterView.OnItemClickListener {

    final PicturePlayActivity activity;

    PlayMenuItemClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position is the row index within the menu list, not an index into mediaList.
        switch (position) {
            case 0:
                // Items with source type 1 only trigger the unsupported toast; the play request
                // below still goes out.
                if (((MediaDataM) this.activity.mediaList.get(this.activity.currentIndex)).getSourceType() == 1) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string
                            .internet_media_play_to_no_support, Toast.LENGTH_SHORT).show();
                }

                // Every item's bookmark is sent in list order, not just the current one.
                ArrayList paths = new ArrayList();
                Iterator iterator = this.activity.mediaList.iterator();

                while (iterator.hasNext()) {
                    MediaDataM media = (MediaDataM) iterator.next();
                    paths.add(media.getBookmark());
                }

                this.activity.playControl.playToRendererList(null, paths, this.activity, 3);
                break;
            case 1:
                // Download is refused unless the session token matches the current device id; a
                // null token counts as no match.
                if (SessionState.getSessionToken() == null || !SessionState.getSessionToken().equals(SessionState
                        .getCurrentDeviceId())) {
                    Toast.makeText(this.activity.getApplicationContext(), R
                            .string.media_download_no_support, Toast.LENGTH_SHORT).show();
                    break;
                }
                // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state
                // shows the no-SD-card toast.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    // pendingAction 1 tells PlayNetworkCallback to add a download record when the
                    // path reply arrives.
                    this.activity.pendingAction = 1;
                    MediaDataM media = (MediaDataM) this.activity.mediaList.get(this.activity.currentIndex);
                    ServiceRequestFactory.getInstance().mediaPhysicalPathGet(media.getObjectId(), String.valueOf
                            (media.getSize()), this.activity.networkListener);
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), R
                            .string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState
                        .getCurrentDeviceId())) {
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        // pendingAction is set before the size checks, so it stays 2 even when the
                        // error dialog or the cached-share path is taken instead of a request.
                        this.activity.pendingAction = 2;
                        MediaDataM media = (MediaDataM) this.activity.mediaList.get(this.activity.currentIndex);
                        // Size tiers: above 50 × 1048576 (52,428,800) the too-large dialog is
                        // shown. A cached copy named <title>.<extension> is shared directly. Above
                        // 10 × 1048576 the user is asked to confirm. Otherwise the fetch starts at
                        // once only when getNetType() is 1, and is confirmed on any other type.
                        if (media.getSize() / 1048576.0D > 50.0D) {
                            this.activity.showShareError();
                        } else if (new File(AppPaths.shareCacheDir + File.separator + media.getTitle() + "." +
                                media.getExtension()).exists()) {
                            // The empty first argument goes with the cached file path; no server
                            // request is made.
                            this.activity.shareMedia("", AppPaths.shareCacheDir + File.separator
                                    + media.getTitle() + "." + media.getExtension());
                        } else if (media.getSize() / 1048576.0D > 10.0D) {
                            // Example: 20,971,520 bytes gives 20.0, which is under 50 but over 10,
                            // so with no cached copy it lands on this confirm dialog.
                            this.activity.showShareInternetDialog(this.activity.currentIndex);
                        } else if (((BeaconApplication) this.activity.getApplicationContext()
                                .getApplicationContext()).getNetType() == 1) {
                            // Small items on net type 1 are fetched at once; the reply is handled
                            // under pendingAction 2.
                            ServiceRequestFactory.getInstance().mediaPhysicalPathGet(media.getObjectId(), String
                                    .valueOf(media.getSize()), this.activity.networkListener);
                        } else {
                            this.activity.showShareInternetDialog(this.activity.currentIndex);
                        }
                    } else {
                        Toast.makeText(this.activity.getApplicationContext(), R
                                .string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), R
                            .string.media_share_no_support, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Details need no session or storage check.
                this.activity.showDetails();
                break;
            case 4:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState
                        .getCurrentDeviceId())) {
                    // deletePosition records which item the later delete reply removes, because
                    // currentIndex may change while the confirm dialog is open.
                    this.activity.deletePosition = this.activity.currentIndex;
                    this.activity.confirmDelete(this.activity.deletePosition);
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), R
                            .string.media_delete_no_support, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                // Printing runs without the session check that the other server actions make.
                this.activity.printCurrentPicture();
                break;
            default:
                break;
        }

        this.activity.moreMenu.dismiss();
    }
}
