/*
 * Downloads the activity's current remote item over its WebDAV client into a local file under
 * homePath, then hands that file to another app by intent. The background step streams the remote
 * body in 4 KB chunks and stops early if cancelled. On any error it releases the lock held in the
 * activity's lockToken. The UI steps first show or reuse a progress dialog, and afterwards show
 * either an error dialog or an open intent chosen by MIME type. All shared state lives on the
 * activity: paths, client, current item, lock token, loading dialog, and the
 * timestamp/pendingUpload pair set before opening editable documents. The task is started either
 * directly by PrepareFileTask or by the confirm button of its prompt.
 */
package com.lenovo.homecloud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;

import de.aflx.sardine.impl.io.ConsumingInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadFileTask extends AsyncTask {
    final FileManageActivity activity;
    /**
     * Set by downloadFile on the background thread and read by showResult on the UI thread;
     * AsyncTask runs the second only after the first returns.
     */
    private File outFile;

    DownloadFileTask(final FileManageActivity fileManageActivity) {
        this.activity = fileManageActivity;
    }

    /**
     * Returns true when the stream is fully copied or the task is cancelled mid-copy, and false on
     * any exception.
     */
    protected Boolean downloadFile(Void... params) {
        // No separator is inserted, so homePath must end with one for the containment check to
        // pass; for example, homePath "/sdcard/hc/" plus "a.txt" gives "/sdcard/hc/a.txt".
        this.outFile = new File(new StringBuilder(String.valueOf(activity.homePath)).append(activity.currentItem.getFileName()).toString());
        ConsumingInputStream consumingStream = null;
        FileOutputStream outStream = null;
        try {
            // Runs before any network request, so a name that resolves outside homePath (for
            // example one containing "../") fails with IOException, and the catch below releases
            // the lock.
            if (!isInsideDirectory(new File(activity.homePath), outFile)) {
                throw new IOException("Invalid file name: " + activity.currentItem.getFileName());
            }
            consumingStream = activity.webdavClient.get(activity.remotePath);
            File targetDir = new File(activity.homePath);
            // mkdir creates only the last directory level; if the parent is missing, the
            // FileOutputStream below throws and the catch handles it.
            if (!targetDir.exists()) {
                targetDir.mkdir();
            }
            // An existing local file with the same name is replaced.
            if (outFile.exists()) {
                outFile.delete();
                outFile.createNewFile();
            }
            outStream = new FileOutputStream(outFile);
            // A read may fill less than the 4096-byte buffer, so only bytesRead bytes are written
            // each time.
            byte[] buffer = new byte[4096];
            while (true) {
                int bytesRead = consumingStream.read(buffer);
                if (bytesRead != -1) {
                    // Cancellation is checked after each read and before writing, so the chunk
                    // just read is dropped. AsyncTask then delivers to onCancelled instead of
                    // onPostExecute, so showResult does not run.
                    if (isCancelled()) {
                        return true;
                    }
                    outStream.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, release the lock held under lockToken and clear it, so later
            // cancel or unlock paths do not reuse the token.
            if (activity.lockToken != null) {
                try {
                    activity.webdavClient.unlock(activity.remotePath, activity.lockToken);
                } catch (Exception unlockEx) {
                    unlockEx.printStackTrace();
                }
                activity.lockToken = null;
            }
            return false;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (consumingStream != null) {
                    consumingStream.close();
                }
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
        }
    }

    /**
     * Both paths are canonicalised, so ".", ".." and symbolic links are resolved before comparing.
     * The appended separator stops a sibling that shares the prefix from passing; base
     * "/data/home" will not accept "/data/home2/f".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    protected void showResult(Boolean result) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
        // false comes only from an exception in downloadFile.
        if (!result) {
            new NotificationDialogHelper(activity, activity.getResources().getText(R.string.webdav_file_open_fail),
                    activity.getResources().getText(R.string.webdav_file_connect_fail)).showDefault();
        } else {
            Intent openIntent = new Intent();
            // Image types try EDIT first and fall back to VIEW; every other type goes straight to
            // VIEW.
            if (activity.currentItem.getMimeType().contains("image")) {
                openIntent.setAction("android.intent.action.EDIT");
            } else {
                openIntent.setAction("android.intent.action.VIEW");
            }
            Uri fileUri = Uri.fromFile(outFile);
            openIntent.addCategory("android.intent.category.DEFAULT");
            openIntent.setDataAndType(fileUri, activity.currentItem.getMimeType());
            if (activity.currentItem.getMimeType().contains("image")) {
                try {
                    // Request code 1001 routes the outcome back to the activity's
                    // onActivityResult.
                    activity.startActivityForResult(openIntent, 1001);
                } catch (ActivityNotFoundException e) {
                    openIntent.setAction("android.intent.action.VIEW");
                    try {
                        activity.startActivityForResult(openIntent, 1001);
                    } catch (ActivityNotFoundException e2) {
                        // Neither EDIT nor VIEW found a handler, so the lock is released with the
                        // token current at this moment and the user is told.
                        new UnlockTask(activity.lockToken, activity.remotePath, activity.webdavClient).execute(new Void[0]);
                        Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (activity.currentItem.getMimeType().contains("text/plain")
                    || "application/msword".equals(activity.currentItem.getMimeType())
                    || "application/vnd.ms-excel".equals(activity.currentItem.getMimeType())
                    || "application/vnd.ms-powerpoint".equals(activity.currentItem.getMimeType())) {
                try {
                    // For plain text and the legacy Office types, the file's lastModified is
                    // recorded in timestamp and pendingUpload is set on the activity before the
                    // editor is launched.
                    activity.timestamp = outFile.lastModified();
                    activity.pendingUpload = true;
                    activity.startActivity(openIntent);
                } catch (ActivityNotFoundException e) {
                    new UnlockTask(activity.lockToken, activity.remotePath, activity.webdavClient).execute(new Void[0]);
                    Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // Other types are only viewed; this branch starts no UnlockTask when no app is
                    // found.
                    activity.startActivity(openIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Called with no arguments; the varargs parameter is empty.
        return this.downloadFile();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the Boolean that downloadFile returned.
        this.showResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        // PDF and CHM always get a new progress dialog whose cancel only cancels the task, and the
        // loadingDialog field is overwritten even if a dialog is showing.
        if (!"application/pdf".equals(activity.currentItem.getMimeType())
                && !"application/x-chm".equals(activity.currentItem.getMimeType())) {
            // A dialog still showing, such as the one PrepareFileTask leaves up when it holds a
            // lock, is kept. Only its cancel listener is replaced with one that also releases the
            // lock. The else-if below is just the opposite of this test.
            if (!(activity.loadingDialog != null && activity.loadingDialog.isShowing())) {
                activity.loadingDialog = CircleProgressDialog.showProgressDialogWithOptions(
                        activity, activity.getResources().getText(R.string.webdav_get_file), true,
                        new DownloadCancelListener(this));
            } else if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.setOnCancelListener(new DownloadCancelWithUnlockListener(this));
            }
        } else {
            activity.loadingDialog = CircleProgressDialog.showProgressDialogWithOptions(
                    activity, activity.getResources().getText(R.string.webdav_get_file), true,
                    new DownloadCancelListener(this));
        }
    }
}
