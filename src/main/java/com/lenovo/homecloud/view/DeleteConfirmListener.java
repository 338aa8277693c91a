/*
 * Runs the confirmed delete: it closes the dialog, cancels the transfer through the task service
 * according to the page mode, and removes the row from the page.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

import java.util.List;

/**
 * 确认删除对话框上操作删除的监听
 */
final class DeleteConfirmListener implements View.OnClickListener {

    final TaskDeleteListener owner;
    private final ConfirmCancelDialogHelper confirmDialog;
    private final List tasks;
    private final TransferRecord task;

    DeleteConfirmListener(TaskDeleteListener owner, ConfirmCancelDialogHelper confirmDialog,
            List tasks, TransferRecord task) {
        this.owner = owner;
        this.confirmDialog = confirmDialog;
        this.tasks = tasks;
        this.task = task;
    }

    @Override
	public void onClick(View arg0) {
		confirmDialog.dismissDialog();
		// The record re-read from TaskDao, not the captured one, supplies the path, type and local
		// path for cancelling, while the row removed below is found by the captured task's path.
		TransferRecord task = ((TransferRecord) tasks.get(0));
		if (owner.page.mode == 1) {
			// A local path that is neither null nor empty selects the call that also receives that
			// path.
			if (task.getLocalPath() != null && !task.getLocalPath().equals("")) {
				SessionState.taskService.cancelDownloadAndClean(task.getFilePath(),task.getTaskType(), false, task.getLocalPath());
			} else {
				SessionState.taskService.cancelDownload(task.getFilePath(), task.getTaskType(), false);
			}
		} else if (owner.page.mode == 2) {
			SessionState.taskService.cancelUpload(task.getFilePath(), task.getTaskType());
		}
		// Runs in every mode, so with a mode other than 1 or 2 nothing is cancelled but the row is
		// still removed.
		owner.page.removeTaskView(this.task.getFilePath(), false);
    }

}
