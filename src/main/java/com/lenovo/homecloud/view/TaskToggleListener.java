/*
 * Pauses or resumes one task row according to its freshly queried record, then switches the row's
 * button icon and warning icon to match.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.TaskDao;

import java.util.List;

/**
 * 暂停或继续某条任务
 * 
 */
final class TaskToggleListener implements View.OnClickListener {

    final TaskPageView page;
    private final TransferRecord task;
    private final Button pauseButton;
    private final ImageView warnIcon;

    TaskToggleListener(TaskPageView page, TransferRecord task, Button pauseButton,
            ImageView warnIcon) {
        this.page = page;
        this.task = task;
        this.pauseButton = pauseButton;
        this.warnIcon = warnIcon;
    }

    @Override
	public void onClick(View v) {
		// The button is disabled while the handler runs and enabled again at the end, also when
		// the query returns nothing.
		v.setEnabled(false);
		List list = TaskDao.queryTasks(page.getContext(), page.mode, task.getFilePath());
		if (list != null && list.size() > 0) {
			// The re-queried record decides the action; pauseTask still receives the captured
			// record, while the restart calls receive the re-queried one.
			TransferRecord tempTask = ((TransferRecord) list.get(0));
			// Pause flag "1" matches the stop icon, so a tap pauses; "0" matches the start icon,
			// so a tap restarts. Other values change nothing.
			if ("1".equals(tempTask.getPause())) {
				// A running task is paused only when its status is "1". A running task with
				// status "0" is left as it is.
				if ("1".equals(tempTask.getStatus())) {
					// 暂停任务
					SessionState.taskService.pauseTask(task);
					pauseButton.setBackgroundResource(R.drawable.task_icon_start_selector);
				}
			} else if ("0".equals(tempTask.getPause())) {
				// 开始任务
				if (page.mode == 1) {
					// The restart call depends on the page mode; in any other mode nothing is
					// restarted, but the icons below still switch.
					SessionState.taskService.addDownload(tempTask);
				} else if (page.mode == 2) {
					SessionState.taskService.addUpload(tempTask);
				}
				pauseButton.setBackgroundResource(R.drawable.task_icon_stop_selector);
				warnIcon.setVisibility(View.INVISIBLE);
			}
		}
		v.setEnabled(true);
    }
}
