/*
 * Broadcast receiver that routes transfer updates to the task activity's pages. Page 0 gets upload
 * removals and upload progress. Page 1 gets download removals and progress, backup and sync
 * refreshes, and backup and sync states. A general progress action chooses its case by a flag
 * extra; the backup and sync actions each carry a status. Every page used here is cast to
 * TaskPageView.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.view.TaskPageView;

/**
 * Broadcast Receiver to receiver the task progress change and backup or sync status and error report.
 */
class TaskProgressReceiver extends BroadcastReceiver {

    final TaskActivity activity;

    /**
     * Constructor
     * 
     * @param activity_ Current activity
     */
    TaskProgressReceiver(TaskActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver".equals(action)) {
            // The file URI identifies the task. Refresh cases 5 and 9 do not use it.
            String uriStr = intent.getStringExtra("task_file_uri_flag");
            
            // A missing flag reads as -1 and, like flags 6 to 8, falls through to default and does
            // nothing.
            switch(intent.getIntExtra("flag", -1)) {
            case 1: // delete upload
                ((TaskPageView) activity.pages.get(0)).removeTaskView(uriStr, true);
                break;
            case 2: // upload progress
                // Progress and transferred bytes arrive as strings and are passed on without
                // parsing.
                String progress = intent.getStringExtra("task_file_progress_flag");
                String tranBytes = intent.getStringExtra("task_file_tran_flag");
                ((TaskPageView) activity.pages.get(0)).updateTaskProgress(uriStr, progress, tranBytes);
                break;
            case 3: // delete download
                ((TaskPageView) activity.pages.get(1)).removeTaskView(uriStr, true);
                break;
            case 4: // download progress
                progress = intent.getStringExtra("task_file_progress_flag");
                tranBytes = intent.getStringExtra("task_file_tran_flag");
                ((TaskPageView) activity.pages.get(1)).updateTaskProgress(uriStr, progress, tranBytes);
                break;
            case 5: // refresh backup progress
                ((TaskPageView) activity.pages.get(1)).refreshBackupProgress();
                break;
            case 9: // refresh sync progress
                ((TaskPageView) activity.pages.get(1)).refreshSyncProgress();
                break;
            default:
                break;
            }
        } else if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver.BackUp".equals(action)) { // backup progress
            // A missing status reads as -1 and is passed to the page unchanged.
            int backupStatus = intent.getIntExtra("backup_status", -1);
            ((TaskPageView) activity.pages.get(1)).updateBackupState(backupStatus);
        } else if ("com.lenovo.homecloud.TaskDownLoadProgressReceiver.Sync".equals(action)) { // sync status
            int syncStatus = intent.getIntExtra("sync_status", -1);  
            // The extra key is spelled sync_erroe, so senders must use that exact key.
            int syncErr = intent.getIntExtra("sync_erroe", -1);  
            ((TaskPageView) activity.pages.get(1)).updateSyncState(syncStatus, syncErr);
        }
    }

}
