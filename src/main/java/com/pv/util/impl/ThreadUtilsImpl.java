/*
 * Runs work on the Android main thread, either inline, posted without waiting, or posted with the
 * calling thread blocked until it has finished.
 */
package com.pv.util.impl;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtilsImpl
{
  /**
   * Bound to the main looper, so every runnable it posts runs on the main thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());



  public static boolean isOnUiThread()
  {
    return Thread.currentThread() ==
      Looper.getMainLooper().getThread();
  }



  /**
   * A caller already on the main thread runs the runnable inline, because blocking there for a
   * posted copy would stall the very thread that must run it.
   */
  public static void runOnUiThread(final Runnable runnable, boolean wait)
  {
    if (isOnUiThread())
    {
      runnable.run();
    } else if (!wait)
    {
      handler.post(runnable);
    } else
    {
      final Object lock = new Object();
      final boolean[] done = { false };
      // Posting while holding lock means the task cannot finish before the caller is in wait(),
      // which releases lock; done guards against spurious wakeups, and an interrupt is remembered
      // and restored only after the task completes.
      synchronized (lock)
      {
        handler.post(new Runnable() {
          public void run()
          {
            synchronized (lock)
            {
              try
              {
                runnable.run();
              } finally
              {
                done[0] = true;
                lock.notifyAll();
              }
            }
          }
        });

        boolean interrupted = false;
        while (!done[0])
        {
          try
          {
            lock.wait();
          } catch (InterruptedException e)
          {
            interrupted = true;
          }
        }
        if (interrupted)
        {
          Thread.currentThread().interrupt();
        }
      }
    }
  }
}
