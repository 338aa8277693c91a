/*
 * Pairs a background task with the result values posted for it.
 */
package com.lenovo.homecloud.asynctask;

class TaskResult
{

    final Object args[];
    final BackgroundTask task;

    TaskResult(BackgroundTask backgroundtask, Object... aobj)
    {
        task = backgroundtask;
        args = aobj;
    }
}
