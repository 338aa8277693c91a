/*
 * Turns TaskResult messages into task calls on this handler's thread. what 1 finishes the task
 * with its first argument, and what 2 passes all arguments to onProgress; other values are
 * ignored.
 */
package com.lenovo.homecloud.asynctask;

import android.os.Handler;
import android.os.Message;

class TaskMessageHandler extends Handler {
    @Override
	public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                BackgroundTask.finishTask(result.task, result.args[0]);
                break;
            case 2:
                result.task.onProgress(result.args);
                break;
        }
    }
}
