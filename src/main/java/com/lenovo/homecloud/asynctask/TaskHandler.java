/*
 * Dispatches task messages on this handler's looper thread: code 1 finishes the task with its
 * single result, and code 2 passes progress values to onProgressUpdate. Other codes are ignored.
 */
package com.lenovo.homecloud.asynctask;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {

	@Override
	public void handleMessage(Message message) {
		TaskMessage taskMessage = (TaskMessage) message.obj;
		switch (message.what) {
			case 1:
				taskMessage.task.finish(taskMessage.data[0]);
				break;
			case 2:
				taskMessage.task.onProgressUpdate(taskMessage.data);
				break;
		}
	}

	TaskHandler() {
	}
}
