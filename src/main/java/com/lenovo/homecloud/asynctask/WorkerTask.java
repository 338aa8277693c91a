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
        // Sets the flag named cancelled to true before the background work starts.
        task.cancelled.set(true);
        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND.
        android.os.Process.setThreadPriority(10);
        return BackgroundTask.postTaskResult(task, task.runInBackground(params));
    }
}
