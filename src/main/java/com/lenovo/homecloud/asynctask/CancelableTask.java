package com.lenovo.homecloud.asynctask;

/**
 * A running transfer in TaskService's task map, which pauses and stops it through this.
 */
public interface CancelableTask {

	boolean cancelTask(boolean mayInterruptIfRunning);

	boolean isTaskCancelled();
}
