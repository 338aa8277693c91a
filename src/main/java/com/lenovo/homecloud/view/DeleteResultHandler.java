/*
 * Waits for a refresh after a delete before dropping the deleted row, polling every 500 ms on
 * message 0, whose arg1 counts the attempts. The page is held weakly, so queued messages stop
 * acting once the page is collected.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;

import java.lang.ref.WeakReference;

class DeleteResultHandler extends Handler {
    private final WeakReference pageRef;

    public DeleteResultHandler(MusicAllPage page) {
        pageRef = new WeakReference(page);
    }

    @Override
    public void handleMessage(Message msg) {
        if (pageRef.get() == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // Removes the row once needRefresh is set, or on the tenth attempt. Starting from
                // arg1 1 posted 500 ms ahead, the tenth check runs about 5 seconds after the first
                // post.
                if (msg.arg1 >= 10 || ((MusicAllPage) pageRef.get()).needRefresh) {
                    FileLog.error("MusicAllPage", "mHandler");
                    ((MusicAllPage) pageRef.get()).items.remove(((MusicAllPage) pageRef.get()).pendingPosition);
                    ((MusicAllPage) pageRef.get()).adapter.notifyDataSetChanged();
                    Toast.makeText(((MusicAllPage) pageRef.get()).getContext().getApplicationContext(), R.string.file_list_deletesuc, Toast.LENGTH_SHORT).show();
                    if (((MusicAllPage) pageRef.get()).waitDialog != null && ((MusicAllPage) pageRef.get()).waitDialog.isShowing()) {
                        ((MusicAllPage) pageRef.get()).waitDialog.dismiss();
                    }
                } else {
                    sendMessageDelayed(obtainMessage(0, msg.arg1 + 1, 0), 500);
                }

                break;
        }
    }
}
