/*
 * Server-reply handler for VideoAllView's path, delete and download requests. onMessageSent shows
 * one shared wait dialog. onMessageReplyExtended dispatches on message id, and reply and extreply
 * carry either a result code or a path and a size. Path replies (61) are routed by pendingAction
 * to download, delete or share; a delete result (20) broadcasts the refresh action and removes the
 * row; id 99 queues a download. Branches that end a request close the wait dialog.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class VideoNetCallback implements ExtendedMessageListener {

    final VideoAllView videoAlbum;

    VideoNetCallback(VideoAllView videoAlbum) {
        this.videoAlbum = videoAlbum;
    }

    @Override
    public void onMessageSent(int messageId) {
        // Shows a dialog only if none is showing, so chained requests such as path then delete
        // reuse one dialog.
        if (videoAlbum.waitDialog == null || !videoAlbum.waitDialog.isShowing()) {
            videoAlbum.waitDialog = CircleProgressDialog.showProgressDialog(videoAlbum.getContext(), videoAlbum.getContext().getText(R.string.proccess_wait));
        }
    }

    /**
     * Only the extended reply is handled; this plain callback does nothing.
     */
    @Override
    public void onMessageReply(int messageId, int errorCode, String reply) {
    }

    @Override
    public void onMessageReplyExtended(int messageId, int errorCode, String reply, String extreply) {
        switch (messageId) {
        case 20:
            String result = reply;
            // "0000" means success. "9999", "9998" and "9997" show the access-denied, no-file and
            // not-a-file messages. Any other value takes no action here.
            if ("0000".equals(result)) {
            	Intent intent=new Intent(AppPaths.videoRefreshAction);
            	// VideoAlbumView's RefreshReceiver listens for this action and reloads on its next
            	// onResume.
            	videoAlbum.getContext().sendBroadcast(intent);// send broadcast to refresh
                //delete success
                if (videoAlbum.needRefresh) {
                    // needRefresh was cleared before the delete was sent. If it is true again the
                    // row goes now; otherwise the else branch hands removal to DeleteHandler,
                    // starting with arg1 = 1.
                    videoAlbum.items.remove(videoAlbum.deletePosition);
                    videoAlbum.adapter.notifyDataSetChanged();
                    Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.file_list_deletesuc, Toast.LENGTH_SHORT).show();
                    if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                        videoAlbum.waitDialog.dismiss();
                    }
                } else {
                    videoAlbum.handler.sendMessageDelayed(videoAlbum.handler.obtainMessage(0, 1, 0), 500);
                }
            } else if ("9999".equals(result)) {
                Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.odm_error_access_deny, Toast.LENGTH_SHORT).show();
                if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                    videoAlbum.waitDialog.dismiss();
                }
            } else if ("9998".equals(result)) {
                Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.file_list_nofile, Toast.LENGTH_SHORT).show();
                if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                    videoAlbum.waitDialog.dismiss();
                }
            } else if ("9997".equals(result)) {
                Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.file_list_not_file, Toast.LENGTH_SHORT).show();
                if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                    videoAlbum.waitDialog.dismiss();
                }
            }
            break;
        case 61:
            // A usable path reply needs errorCode 0, a non-empty reply and a non-null extreply.
            if ((errorCode == 0) && (!TextUtils.isEmpty(reply)) && (extreply != null)) {
                if (videoAlbum.pendingAction == R.id.menu_download) {
                	// An extreply of "0" sends the path as a raw request; any other value is the
                	// byte size of a queued download of type 1.
                	if ("0".equals(extreply)){
                		ServiceRequestFactory.getInstance().rawRequest(reply, videoAlbum.netCallback);
                	} else {
                        TransferRecord record = new TransferRecord();
                        // The file name is the text after the last slash of the path.
                        record.setFileName(reply.substring(reply.lastIndexOf("/") + 1));
                        // A non-numeric extreply throws NumberFormatException here.
                        record.setFileSize(Long.parseLong(extreply));
                        record.setTaskType(1);
                        record.setPause("1");
                        record.setTransferredBytes(0);
                        record.setFilePath(reply);
                        SessionState.taskService.addDownload(record);
                        Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.task_add_download, Toast.LENGTH_SHORT).show();
                        if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                            videoAlbum.waitDialog.dismiss();
                        }
                	}
                } else if (videoAlbum.pendingAction == R.id.menu_delete) {
                    // Clearing needRefresh makes DeleteHandler wait until it is set again after
                    // the delete.
                    videoAlbum.needRefresh = false;
                    // The path's prefix marker is stripped before the path is sent for deletion.
                    ServiceRequestFactory.getInstance().fileDelete(FileTools.stripPrefixMarker(reply), videoAlbum.netCallback);
                } else if (videoAlbum.pendingAction == R.id.menu_share) {
                    // The dialog closes first, because handleFileSelection may share at once or
                    // open its own dialogs.
                    if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                        videoAlbum.waitDialog.dismiss();
                    }
                    videoAlbum.handleFileSelection(reply, extreply);
                }
            } else if (errorCode == -1) {
                // -1 shows the network error; other failures show the directory message only if
                // reply or extreply is empty.
                Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                    videoAlbum.waitDialog.dismiss();
                }
            } else if (TextUtils.isEmpty(reply) || TextUtils.isEmpty(extreply)) {
                Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.directory_not_exist, Toast.LENGTH_SHORT).show();
                if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                    videoAlbum.waitDialog.dismiss();
                }
            }
            break;
        case 99:
            TransferRecord record = new TransferRecord();
            record.setFileName(reply.substring(reply.lastIndexOf("/") + 1));
            // A null extreply gives size 0 here, but reply must be non-null or lastIndexOf throws.
            record.setFileSize(extreply == null ? 0 : Long.parseLong(extreply));
            // Type 1, as for downloads queued from path replies; the share download in
            // startDownload uses 6.
            record.setTaskType(1);
            record.setPause("1");
            record.setTransferredBytes(0);
            record.setFilePath(reply);
            SessionState.taskService.addDownload(record);
            Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.task_add_download, Toast.LENGTH_SHORT).show();
            if(videoAlbum.waitDialog!=null && videoAlbum.waitDialog.isShowing()) {
                videoAlbum.waitDialog.dismiss();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onMessageFailed(int messageId) {
    }
}
