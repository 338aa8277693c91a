/*
 * Handles the back key while a file-screen dialog is open, and cancels whatever the activity has
 * in flight. This covers the directory listing in currentTask and the delete tasks in
 * selectedTasks, and it closes the wait dialog and the progress dialog. It then restores
 * currentPath, which the item-click listener changed before its listing request, and it refreshes
 * the empty-view state.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.io.File;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
   final FileManageActivity activity;
   DialogBackKeyListener(FileManageActivity activity) {
    this.activity = activity;
}
   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Only the key release acts. Because true is returned for every key, the dialog's own
           // back handling never runs.
           if (event.getAction() == KeyEvent.ACTION_UP) {
               Log.e("hcdebug", "dialog back");
               if (activity.currentTask != null
                       && activity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                   Log.e("hcdebug", "cancel  " + activity.currentPath);
                   activity.currentTask.cancel(true);
               }
               if (activity.fileAdapter != null && activity.fileAdapter.getWaitDialog() != null
                       && activity.fileAdapter.getWaitDialog().isShowing()) {
                   activity.fileAdapter.getWaitDialog().dismiss();
               }
               // This dismisses the dialog the listener is attached to, and only when the
               // activity's progress dialog is showing.
               if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                   dialog.dismiss();
               }
               if (activity.selectedTasks != null && activity.selectedTasks.size() > 0) {
                   for (SoapRequestTask task : activity.selectedTasks) {
                       task.cancel(true);
                   }
                   activity.selectedTasks.clear();
               }
               // undo the path change of the cancelled navigation
               if (activity.lastPath != null) {
                   // While loading, currentPath already points at the tapped folder, so its last
                   // segment is cut off: "/a/b" becomes "/a". Otherwise lastPath is appended
                   // again: "/a" plus "b" gives "/a/b".
                   if (activity.isLoading) {
                       if (activity.currentPath.lastIndexOf(File.separator) != -1)
                           activity.currentPath = activity.currentPath.substring(0,
                                   activity.currentPath.lastIndexOf(File.separator));
                   } else {
                       activity.currentPath = activity.currentPath + File.separator
                               + activity.lastPath;
                   }
               }
               // Clearing isLoading stops a second back press from trimming the path again.
               activity.isLoading = false;
               if (activity.fileAdapter != null && activity.fileAdapter.getCount() == 0) {
                   activity.emptyView.setVisibility(View.VISIBLE);
               } else {
                   activity.emptyView.setVisibility(View.GONE);
               }
           }
       }
       return true;
   }
}
