/*
 * Creates threads named "AsyncTask #" plus a per-factory counter that starts at 1 and rises
 * atomically, so the third thread is "AsyncTask #3".
 */
package com.lenovo.homecloud.asynctask;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class AsyncThreadFactory implements ThreadFactory
{
    private final AtomicInteger threadCounter;

    AsyncThreadFactory()
    {
        threadCounter = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r)
    {
        return new Thread(r, "AsyncTask #" + threadCounter.getAndIncrement());
    }
}
