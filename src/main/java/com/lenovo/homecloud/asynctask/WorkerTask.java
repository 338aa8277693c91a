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
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return BackgroundTask.postTaskResult(task, task.runInBackground(params));
    }
}
