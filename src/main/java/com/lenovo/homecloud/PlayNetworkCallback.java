/*
 * Receives replies for the viewer's server requests and updates the state it shares with the
 * activity: mediaList, deletePosition, pendingAction and the progress dialogs. A progress dialog
 * is shown as each message goes out. The type-20 branch reports delete outcomes and the type-23
 * branch reports print outcomes. The type-61 branch takes a path and size and routes them by
 * pendingAction into a download record, a share transfer, a print request or a delete request.
 */
package com.lenovo.homecloud;

import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ShareCircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class PlayNetworkCallback implements ExtendedMessageListener {

    final PicturePlayActivity activity;

    PlayNetworkCallback(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageSent(int messageType) {
        // Reuses a dialog that is already showing, so several requests in flight share one
        // progress dialog.
        if (this.activity.progressDialog == null || !this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog = CircleProgressDialog.showProgressDialog(this.activity,
                    this.activity.getText(R.string.proccess_wait));
        }

    }

    @Override
    public void onMessageReply(int messageType, int result, String response) {
    }

    @Override
    public void onMessageReplyExtended(int messageType, int result, String response, String extra) {
        // messageType selects the branch; types without a case are ignored.
        switch (messageType) {
        case 20:
            // "0000" means success: it flags resultChanged so the back button returns RESULT_OK,
            // then removes deletePosition from the list.
            if ("0000".equals(response)) {
                this.activity.resultChanged = true;
                // With one item or fewer left, the viewer closes instead of removing the item, so
                // the list is not emptied under the pager.
                if (this.activity.mediaList.size() <= 1) {
                    if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }

                    this.activity.finish();
                    break;
                } else {
                    this.activity.mediaList.remove(this.activity.deletePosition);
                    // notifyDataSetChanged rebuilds every page because getItemPosition returns
                    // POSITION_NONE, so the pages after the removed one shift down.
                    this.activity.pager.getAdapter().notifyDataSetChanged();
                    Toast.makeText(this.activity.getApplicationContext(), R
                            .string.file_list_deletesuc, Toast.LENGTH_SHORT).show();
                }
            } else if ("9999".equals(response)) {
                Toast.makeText(this.activity.getApplicationContext(), R
                        .string.odm_error_access_deny, Toast.LENGTH_SHORT).show();
            } else if ("9998".equals(response)) {
                Toast.makeText(this.activity.getApplicationContext(), R
                        .string.file_list_nofile, Toast.LENGTH_SHORT).show();
            } else if ("9997".equals(response)) {
                Toast.makeText(this.activity.getApplicationContext(), R
                        .string.file_list_not_file, Toast.LENGTH_SHORT).show();
            }

            // Runs for every type-20 reply except the close path, including unknown codes that
            // show no toast.
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
            break;
        case 23:
            // The dialog is dismissed before the result toast; any code other than the five listed
            // gets the bad-network message.
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
            if ("0000".equals(response)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.send_suc), Toast
                        .LENGTH_SHORT).show();
            } else if ("9996".equals(response)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.format_not_support),
                         Toast.LENGTH_SHORT).show();
            } else if ("9997".equals(response)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.file_not_exist), Toast
                        .LENGTH_SHORT).show();
            } else if ("9998".equals(response)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.run_out_of_paper), Toast
                        .LENGTH_SHORT).show();
            } else if ("9999".equals(response)) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.odm_error_access_deny),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.print_net_bad), Toast
                        .LENGTH_SHORT).show();
            }
            break;
        case 61:
            // Success needs result 0, a non-empty path and a non-empty size. Long.parseLong throws
            // NumberFormatException on a non-numeric extra.
            if (result == 0 && !TextUtils.isEmpty(response) && !TextUtils.isEmpty(extra)) {
                // pendingAction was set by the menu or the share confirm before the path request;
                // 1 queues a download record with zero bytes transferred.
                if (this.activity.pendingAction == 1) {
                    TransferRecord record = new TransferRecord();
                    // Example: a response of /a/b/photo.jpg gives the file name photo.jpg; a path
                    // without a slash is used whole, because lastIndexOf returns -1.
                    record.setFileName(response.substring(response.lastIndexOf("/") + 1));
                    record.setFileSize(Long.parseLong(extra));
                    // Download and share records differ only in the 1 or 6 given to setTaskType.
                    record.setTaskType(1);
                    record.setPause("1");
                    record.setTransferredBytes(0L);
                    record.setFilePath(response);
                    SessionState.taskService.addDownload(record);
                    Toast.makeText(this.activity.getApplicationContext(), R.string
                            .task_add_download, Toast.LENGTH_SHORT).show();
                    if (this.activity.progressDialog != null &&
                            this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }
                } else if (this.activity.pendingAction == 2) {
                    TransferRecord record = new TransferRecord();
                    record.setFileName(response.substring(response.lastIndexOf("/") + 1));
                    record.setFileSize(Long.parseLong(extra));
                    record.setTaskType(6);
                    record.setPause("1");
                    record.setTransferredBytes(0L);
                    record.setFilePath(response);
                    SessionState.taskService.addDownload(record);
                    if (this.activity.progressDialog != null
                            && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }

                    // The share progress dialog replaces the wait dialog and starts at 0%;
                    // cancelling it cancels the transfer for this path through
                    // CancelDownloadListener.
                    this.activity.shareProgressDialog = ShareCircleProgressDialog.showShareCircleDialog(this
                            .activity, this.activity.getString(R.string.share_progress_info, new Object[] {"0%" }), true,
                            new CancelDownloadListener(this, response));
                } else if (this.activity.pendingAction == 3) {
                    // Passes this callback as the listener, so the print reply comes back to this
                    // same object.
                    ServiceRequestFactory.getInstance().filePrint(response, this);
                } else if (this.activity.pendingAction == 5) {
                    // pendingAction 5 turns the path into a delete request for the file on the
                    // server.
                    ServiceRequestFactory.getInstance().fileDelete(FileTools.stripPrefixMarker(response),
                            this.activity.networkListener);
                }
            } else if (result == -1) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT)
                        .show();
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
            } else if (TextUtils.isEmpty(response) || TextUtils.isEmpty(extra)) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.directory_not_exist, Toast
                        .LENGTH_SHORT).show();
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onMessageFailed(int messageType) {
    }
}
