/*
 * Opens a delete confirmation for one task row, but only while TaskDao still returns at least one
 * record for the page mode and the task's file path; a null or empty result makes the tap do
 * nothing.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.display.TaskDao;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

import java.util.List;

/**
 * 显示某条任务的确认删除对话框，并响应按键
 */
final class TaskDeleteListener implements View.OnClickListener {

    final TaskPageView page;
    private final TransferRecord task;

    TaskDeleteListener(TaskPageView page, TransferRecord task) {
        this.page = page;
        this.task = task;
    }

    @Override
	public void onClick(View v) {
		List list = TaskDao.queryTasks(page.getContext(), page.mode, task.getFilePath());
		if (list == null || list.size() <= 0) {
			return;
		}
		ConfirmCancelDialogHelper helper = new ConfirmCancelDialogHelper(
		                page.context, R.string.menu_list_delete, R.string.task_delete_confirm);
		// The helper is passed along so the positive listener can dismiss the dialog, together
		// with the fresh query result.
		helper.showWithPositiveListener(new DeleteConfirmListener(this, helper, list, task));
    }
}
