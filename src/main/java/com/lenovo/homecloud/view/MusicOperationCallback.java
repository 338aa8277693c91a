/*
 * Handles replies to the music page's requests, keyed by message id: 20 is the delete reply and 61
 * is the physical path reply. A sent message opens one shared wait dialog, and the outcome
 * branches below dismiss it. The path reply dispatches on page.pendingAction to add a download,
 * send the file delete or share, so pendingAction must be set before the path request. A
 * successful delete then waits for needRefresh, either here or in messageHandler, before dropping
 * page.pendingPosition from the list.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class MusicOperationCallback implements ExtendedMessageListener {
    final MusicAllPage page;

    MusicOperationCallback(MusicAllPage page) {
        this.page = page;
    }

    @Override
    public void onMessageSent(int messageId) {
        // A dialog is created only when none is showing, so consecutive sends share one dialog.
        if (page.waitDialog == null || !page.waitDialog.isShowing()) {
            page.waitDialog = CircleProgressDialog.showProgressDialog(page.getContext(),
                    page.getContext().getText(R.string.proccess_wait));
        }
    }

    @Override
    public void onMessageReply(int messageId, int result, String info) {
    }

    @Override
    public void onMessageReplyExtended(int messageId, int result, String info, String authInfo) {
        switch (messageId) {
            case 20:
                // info carries the reply code. 9999, 9998 and 9997 each show their error message
                // and close the dialog, while any other code leaves the dialog open.
                if ("0000".equals(info)) {
                    // 删除请求被接受后发送刷新广播。
                    Intent intent = new Intent(AppPaths.musicRefreshAction);
                    page.getContext().sendBroadcast(intent);
                    
                    // 若已收到刷新广播则直接移除本地列表项；
                    // 否则交给 messageHandler 每隔500ms检查刷新标志（最多约5秒）。
                    if (page.needRefresh) {
                        FileLog.error("MusicAllPage", "mNeedRefresh");
                        page.items.remove(page.pendingPosition);
                        page.adapter.notifyDataSetChanged();
                        Toast.makeText(page.getContext().getApplicationContext(),
                                R.string.file_list_deletesuc, Toast.LENGTH_SHORT).show();
                        if (page.waitDialog != null && page.waitDialog.isShowing()) {
                            page.waitDialog.dismiss();
                        }
                    } else {
                        page.messageHandler.sendMessageDelayed(page.messageHandler.obtainMessage(0, 1, 0), 500);
                    }
                } else if ("9999".equals(info)) {
                    Toast.makeText(page.getContext().getApplicationContext(),
                            R.string.odm_error_access_deny, Toast.LENGTH_SHORT).show();
                    if (page.waitDialog != null && page.waitDialog.isShowing()) {
                        page.waitDialog.dismiss();
                    }
                } else if ("9998".equals(info)) {
                    Toast.makeText(page.getContext().getApplicationContext(),
                            R.string.file_list_nofile, Toast.LENGTH_SHORT).show();
                    if (page.waitDialog != null && page.waitDialog.isShowing()) {
                        page.waitDialog.dismiss();
                    }
                } else if ("9997".equals(info)) {
                    Toast.makeText(page.getContext().getApplicationContext(),
                            R.string.file_list_not_file, Toast.LENGTH_SHORT).show();
                    if (page.waitDialog != null && page.waitDialog.isShowing()) {
                        page.waitDialog.dismiss();
                    }
                }
                break;
            case 61:
                String filePath = "";
                String size = "";
                // info is the file path and authInfo is its size. Both must be non-empty and
                // result must be 0.
                if(result == 0 && !TextUtils.isEmpty(info) && !TextUtils.isEmpty(authInfo)) {
                    filePath = info;
                    size = authInfo;
                    // pendingAction holds the menu item id that started the lookup. If it matches
                    // none of the three, nothing happens.
                    if (page.pendingAction == R.id.music_list_menu_download) {
                        TransferRecord transferRecord = new TransferRecord();
                        // The name is the text after the last '/': "/music/a.mp3" gives "a.mp3",
                        // and a path with no '/' is used whole, since lastIndexOf returns -1.
                        transferRecord.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                        // size must be a decimal long string, or parseLong throws.
                        transferRecord.setFileSize(Long.parseLong(size));
                        transferRecord.setTaskType(1);
                        // The download is queued as type 1 with pause flag "1" and zero bytes
                        // transferred, then handed to SessionState.taskService.
                        transferRecord.setPause("1");
                        transferRecord.setTransferredBytes(0L);
                        transferRecord.setFilePath(filePath);
                        SessionState.taskService.addDownload(transferRecord);
                        Toast.makeText(page.getContext().getApplicationContext(), R.string.task_add_download, Toast.LENGTH_SHORT)
                        .show();
                        if (page.waitDialog != null && page.waitDialog.isShowing()) {
                            page.waitDialog.dismiss();
                        }
                    } else if (page.pendingAction == R.id.music_list_menu_delete) {
                        // needRefresh is cleared before deleting, so only a refresh that arrives
                        // after this request lets the delete reply remove the row at once.
                        page.needRefresh = false;
                        // The stripped path is sent with page.loadListener as the reply target.
                        ServiceRequestFactory.getInstance().fileDelete(FileTools.stripPrefixMarker(filePath), page.loadListener);
                    } else if (page.pendingAction == R.id.music_list_menu_share){
                        // The wait dialog closes before playOrDownload, which receives the path
                        // and the size.
                        if (page.waitDialog != null && page.waitDialog.isShowing()) {
                            page.waitDialog.dismiss();
                        }
                        page.playOrDownload(filePath, size);
                    }
                }else if(result == -1) {
                    Toast.makeText(page.getContext().getApplicationContext(),R.string.error_network, Toast.LENGTH_SHORT).show();
                    if (page.waitDialog != null && page.waitDialog.isShowing()) {
                        page.waitDialog.dismiss();
                    }
                }else if(TextUtils.isEmpty(info) || TextUtils.isEmpty(authInfo)) {
                    Toast.makeText(page.getContext().getApplicationContext(),R.string.directory_not_exist, Toast.LENGTH_SHORT).show();
                    if (page.waitDialog != null && page.waitDialog.isShowing()) {
                        page.waitDialog.dismiss();
                    }
                }

                break;
        }
    }

    @Override
    public void onMessageFailed(int messageId) {

    }
}
