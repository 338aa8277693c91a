/*
 * Validates the name typed on the rename screen and, if it passes, shows a progress dialog and
 * starts a directory or file rename request, storing the task so ProgressKeyListener can cancel
 * it.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class RenameConfirmListener implements View.OnClickListener {
    final ReNameActivity activity;

    RenameConfirmListener(ReNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String fileName = activity.nameEdit.getText().toString();
        // For files only the part before the first dot is checked, so "photo.jpg" is checked as
        // "photo", while ".hidden" becomes empty and nothing happens; directory names are checked
        // whole.
        String fileNameTrim = fileName;
        if (!activity.isDirectory) {
            int index = fileNameTrim.indexOf(".");
            if (index != -1) {
                fileNameTrim = fileNameTrim.substring(0, index);
            }
        }
        if (!"".equals(fileNameTrim)) {
            // 检查文件名是否有效
            if (FileTools.checkFileName(activity,
                    fileNameTrim, activity.isDirectory)) {
                // 显示对话框
                activity.loadingDialog = CircleProgressDialog
                        .createCircleProgressDialog(activity);
                // The dialog is shown before the request is created, and its key listener can
                // cancel renameTask.
                activity.loadingDialog.setMessage(activity.getResources()
                        .getString(R.string.proccess_wait));
                activity.loadingDialog
                        .setOnKeyListener(new ProgressKeyListener(this));
                activity.loadingDialog.show();
                // The request gets the full typed text, extension included, and the path with its
                // prefix marker stripped, with the activity passed along.
                if (activity.isDirectory) {
                    activity.renameTask = ServiceRequestFactory
                            .getInstance()
                            .dirSet(
                                    FileTools
                                            .stripPrefixMarker(activity.filePath),
                                    activity.nameEdit
                                            .getText()
                                            .toString(), activity);
                } else {
                    activity.renameTask = ServiceRequestFactory
                            .getInstance()
                            .fileSet(
                                    FileTools
                                            .stripPrefixMarker(activity.filePath),
                                    activity.nameEdit
                                            .getText()
                                            .toString(), activity);
                }
            }

        }
    }
}
