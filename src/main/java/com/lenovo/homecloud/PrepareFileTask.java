/*
 * Checks that the remote item exists, tries to take a WebDAV lock on it, and stores the token on
 * the activity and in shared preferences before deciding on the UI thread how to go on. A missing
 * item yields "link_error" and an error dialog. A failed lock leaves lockToken null, and the user
 * is asked before downloading without a lock. A held lock starts DownloadFileTask at once and
 * leaves the progress dialog showing for it to reuse.
 */
package com.lenovo.homecloud;

import android.os.AsyncTask;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;

import java.io.IOException;

class PrepareFileTask extends AsyncTask {
    final FileManageActivity activity;

    PrepareFileTask(final FileManageActivity fileManageActivity) {
        this.activity = fileManageActivity;
    }

    /**
     * Background step. Returns "link_error" only when the remote item is missing, in which case
     * webdavClient is also cleared. Otherwise it returns null, with lockToken holding the new
     * token, or null if locking threw.
     */
    protected String fetchLink(Void... params) {
        String resultText = null;
        if (!activity.remoteFileExists(activity.remotePath)) {
            activity.webdavClient = null;
            resultText = "link_error";
        } else {
            try {
                activity.lockToken = activity.webdavClient.lock(activity.remotePath);
                SharedPrefsHelper.setFileToken(activity.lockToken);
                SharedPrefsHelper.setFilePath(activity.remotePath);
                SharedPrefsHelper.commitPreferences();
            } catch (IOException e) {
                activity.lockToken = null;
                e.printStackTrace();
            }
        }
        return resultText;
    }

    protected void handleLinkResult(String linkError) {
        if ("link_error".equals(linkError)) {
            // A token can still be set from an earlier lock. It is released and its saved
            // preference entries cleared, and lockToken is nulled even if unlock throws.
            if (activity.lockToken != null) {
                try {
                    activity.webdavClient.unlock(activity.remotePath, activity.lockToken);
                    SharedPrefsHelper.setFileToken(null);
                    SharedPrefsHelper.setFilePath("");
                    SharedPrefsHelper.commitPreferences();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.lockToken = null;
            }
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
                activity.loadingDialog = null;
            }
            new NotificationDialogHelper(activity, activity.getResources().getText(R.string.webdav_file_open_fail),
                    activity.getResources().getText(R.string.webdav_file_connect_fail)).showDefault();
        } else {
            // No lock was obtained, so the progress dialog is closed and the user is asked before
            // opening. Confirming starts DownloadFileTask; dismissing only closes the prompt.
            if (activity.lockToken == null) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                    activity.loadingDialog = null;
                }
                ConfirmCancelDialogHelper confirmDialog = new ConfirmCancelDialogHelper(activity, activity.getResources().getText(R.string.init_alert),
                        activity.getResources().getText(R.string.data_manager_open_file_prompt),
                        activity.getResources().getText(R.string.open),
                        activity.getResources().getText(R.string.cancel));
                confirmDialog.showWithListeners(
                        new PrepareConfirmClickListener(this, confirmDialog),
                        new PrepareDismissClickListener(this, confirmDialog));
            } else {
                // Lock held: the progress dialog stays up. DownloadFileTask's onPreExecute keeps
                // it and swaps in a cancel listener that also unlocks, except for PDF and CHM,
                // which get a new dialog.
                new DownloadFileTask(activity).execute(new Void[0]);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.fetchLink();
    }

    @Override
    protected void onPostExecute(Object linkError) {
        this.handleLinkResult((String) linkError);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is stored on the activity so later steps, including DownloadFileTask, can
        // reuse or dismiss it.
        activity.loadingDialog = CircleProgressDialog.showProgressDialogWithOptions(
                activity, activity.getResources().getText(R.string.webdav_get_file), true,
                new PrepareCancelListener(this));
    }
}
