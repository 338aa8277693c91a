/*
 * Static helpers that pass a tag, message and throwable straight to android.util.Log at a fixed
 * priority, with log choosing that priority from a LogLevel.
 */
package com.pv.util.impl;

import com.pv.util.LogLevel;

public class LogImpl
{

  public static void d(String tag, String message, Throwable e)
  {
    android.util.Log.d(tag, message, e);
  }



  public static void e(String tag, String message, Throwable e)
  {
    android.util.Log.e(tag, message, e);
  }



  public static String getStackTraceString(Throwable e)
  {
    return android.util.Log.getStackTraceString(e);
  }



  public static void i(String tag, String message, Throwable e)
  {
    android.util.Log.i(tag, message, e);
  }



  /**
   * NONE is written at error priority and ALL at verbose, so each listed level produces output; a
   * level not listed logs nothing, and a null level throws NullPointerException from the switch.
   */
  public static void log(String tag, LogLevel level, String message, Throwable e)
  {
    switch (level)
    {
      case NONE:
        e(tag, message, e);
        break;
      case VERBOSE:
        v(tag, message, e);
        break;
      case DEBUG:
        d(tag, message, e);
        break;
      case INFO:
        i(tag, message, e);
        break;
      case WARN:
        w(tag, message, e);
        break;
      case ERROR:
        e(tag, message, e);
        break;
      case ALL:
        v(tag, message, e);
        break;
    }
  }



  public static void v(String tag, String message, Throwable e)
  {
    android.util.Log.v(tag, message, e);
  }



  public static void w(String tag, String message, Throwable e)
  {
    android.util.Log.w(tag, message, e);
  }
}
