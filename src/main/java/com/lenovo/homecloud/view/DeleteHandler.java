/*
 * Finishes a VideoAllView delete by polling. VideoNetCallback posts message 0 with arg1 = 1. Each
 * delivery either removes the row at deletePosition, toasts success and closes the wait dialog, or
 * reposts itself 500 ms later with arg1 + 1. The view is held weakly, so messages that arrive
 * after it is gone do nothing.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.homecloud.R;

import java.lang.ref.WeakReference;

class DeleteHandler extends Handler {
    private final WeakReference albumRef;

    public DeleteHandler(VideoAllView view) {
        albumRef = new WeakReference(view);
    }

    @Override
    public void handleMessage(Message msg) {
        if (albumRef.get() != null) {
            switch (msg.what) {
            case 0:
                // The wait ends once needRefresh is true or the tenth try arrives. arg1 1 comes at
                // 500 ms and arg1 10 at about 5 s, and that try removes the row regardless.
                if ((msg.arg1 >= 10) || (((VideoAllView) albumRef.get()).needRefresh)) {
                    ((VideoAllView) albumRef.get()).items.remove(((VideoAllView) albumRef.get()).deletePosition);
                    ((VideoAllView) albumRef.get()).adapter.notifyDataSetChanged();
                    Toast.makeText(((VideoAllView) albumRef.get()).getContext().getApplicationContext(), R.string.file_list_deletesuc, Toast.LENGTH_SHORT).show();
                    if(((VideoAllView) albumRef.get()).waitDialog!=null && ((VideoAllView) albumRef.get()).waitDialog.isShowing()) {
                        ((VideoAllView) albumRef.get()).waitDialog.dismiss();
                    }
                } else {
                    sendMessageDelayed(this.obtainMessage(0, msg.arg1 + 1, 0), 500);
                }
                break;
            default:
                break;
            }
        }

    }
}
