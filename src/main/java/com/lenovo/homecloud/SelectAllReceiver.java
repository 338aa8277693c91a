/*
 * Broadcast receiver that updates the upload screen's header from select-all broadcasts. It sets
 * the select-all button label from a flag extra and the title from the selected count. It also
 * stores that count for the current page, so switching back to the page can restore it.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for selected all request.
 */
class SelectAllReceiver extends BroadcastReceiver {

    final UpLoadActivity activity;

    SelectAllReceiver(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever".equals(action)) {
            // A missing count defaults to 0, which shows the please-select title.
            int num = intent.getIntExtra("selectedNum", 0);
            Log.i("llx", "选中的数量为：" + num);

            // Flag 0 shows the cancel-all label and flag 1 shows select-all. A missing flag or any
            // other value leaves the label unchanged.
            if (intent.getIntExtra("flag", -1) == 0)
                activity.selectAllButton.setText(activity.getResources().getString(R.string.file_list_cancelall));
            else if (intent.getIntExtra("flag", -1) == 1)
                activity.selectAllButton.setText(activity.getResources().getString(R.string.file_list_selectall));

            if (num == 0) {
                activity.titleView.setText(activity.getResources().getString(R.string.file_list_pleaseSelect));
            } else if (num < 999) {
                activity.titleView.setText(activity.getResources().getString(R.string.file_list_hasSelect) + "(" + num
                        + ")");
            } else {
                activity.titleView.setText(activity.getResources().getString(R.string.file_list_hasSelect)
                        + activity.getResources().getString(R.string.file_list_upload_more));
            }
            // UploadPageChangeListener reads this slot back when the page is selected again.
            activity.selectedCounts[activity.currentPage] = num;
        }
    }
}
