package com.lenovo.homecloud.asynctask;

class WorkerTask extends ParamsCallable
{

    final BackgroundTask task;

    WorkerTask(BackgroundTask backgroundtask)
    {
        task = backgroundtask;
    }

    @Override
    public Object call()
    {
        // Marks the task as invoked before the background work starts.
        task.invoked.set(true);
        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND.
        android.os.Process.setThreadPriority(10);
        return BackgroundTask.postTaskResult(task, task.runInBackground(params));
    }
}
