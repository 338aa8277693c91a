/*
 * Keeps a single shared logger that prints every message to logcat and, when created in save mode,
 * also writes it to a file. In save mode the constructor first deletes day folders whose names
 * sort before the date three days back. It then creates today's folder under external storage and
 * opens a new file named after the caller and the current second. createLogUtils reuses the shared
 * instance unless the requested save mode differs, getLogUtils builds a default one on demand, and
 * destroy only drops the reference.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtils
{
  private static final String LOGDIR = "/.leplusSDKLog/";
  private static final String TAG = "LogUtils";
  private static LogUtils m_logUtils = null;
  /**
   * saveFlag survives destroy, so a later getLogUtils rebuilds the logger in the last requested
   * mode.
   */
  private static boolean saveFlag = false;
  private final SimpleDateFormat mDataFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");
  private final SimpleDateFormat mDataFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
  private final SimpleDateFormat mDataFormat3 = new SimpleDateFormat("yyyy-MM-dd");
  private BufferedWriter mWriter = null;

  private LogUtils(String name, boolean save)
  {
    if (save)
    {
      // delete day folders older than three days
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DATE, -3);
      String cutoff = this.mDataFormat3.format(calendar.getTime());
      String rootPath = Environment.getExternalStorageDirectory() + "/.leplusSDKLog/";
      File rootDir = new File(rootPath);
      if (rootDir.exists())
      {
        File[] dayDirs = rootDir.listFiles();
        if (dayDirs != null)
        {
          for (int i = 0; i < dayDirs.length; i++)
          {
            // The day folders are named in zero-padded year-month-day form, so string order
            // matches calendar order: a folder from four days ago sorts before the cutoff and is
            // removed, while the one from exactly three days ago equals it and stays.
            if (cutoff.compareTo(dayDirs[i].getName()) > 0)
            {
              File[] oldFiles = dayDirs[i].listFiles();
              if (oldFiles != null)
              {
                for (int j = 0; j < oldFiles.length; j++)
                  oldFiles[j].delete();
              }
              // File.delete removes only empty directories, so the folder goes only after the
              // files inside it were deleted.
              dayDirs[i].delete();
            }
          }
        }
      }
      String dayPath = Environment.getExternalStorageDirectory() + "/.leplusSDKLog/" + this.mDataFormat3.format(new Date());
      File dayDir = new File(dayPath);
      // If the folder neither exists nor can be created, mWriter stays null and printAndSave falls
      // back to logcat only.
      if ((!dayDir.isDirectory()) && (!dayDir.mkdirs()))
      {
        Log.e("LogUtils", "Unable to create directory " + dayDir);
      }
      else
      {
        String logPath = dayPath + "/" + name + "_" + this.mDataFormat2.format(new Date());
        Log.d("LogUtils", "new path=" + logPath);
        try
        {
          // FileWriter without an append flag truncates any file with the same name, and the
          // 2048-character buffer is flushed after every message anyway.
          this.mWriter = new BufferedWriter(new FileWriter(logPath), 2048);
        }
        catch (IOException e)
        {
          Log.e("LogUtils", "create log file error" + e);
        }
      }
    }
  }

  public static LogUtils createLogUtils(String name, boolean save)
  {
    LogUtils result;
    if (m_logUtils == null)
    {
      Log.d("LogUtils", "createLogUtils() Create new log utils!!");
      saveFlag = save;
      result = new LogUtils(name, save);
      m_logUtils = result;
    }
    else if (saveFlag != save)
    {
      Log.d("LogUtils", "createLogUtils() Recreate new log utils!!");
      saveFlag = save;
      result = new LogUtils(name, save);
      m_logUtils = result;
    }
    else
    {
      Log.d("LogUtils", "createLogUtils() already created log utils!!");
      result = m_logUtils;
    }
    return result;
  }

  public static void destroy()
  {
    m_logUtils = null;
  }

  public static LogUtils getLogUtils()
  {
    LogUtils result;
    if (m_logUtils == null)
    {
      Log.d("LogUtils", "getLogUtils() call create new log utils!!");
      // createLogUtils already stores the new instance, so this assignment only repeats it.
      result = createLogUtils("defaultService", saveFlag);
      m_logUtils = result;
    }
    else
    {
      Log.d("LogUtils", "getLogUtils() already created log utils!!");
      result = m_logUtils;
    }
    return result;
  }

  public void printAndSave(String tag, String message)
  {
    Log.d(tag, this.mDataFormat.format(new Date()) + message);
    if (this.mWriter != null)
    {
      try
      {
        this.mWriter.write(this.mDataFormat.format(new Date()));
        this.mWriter.write(tag + "   " + message);
        this.mWriter.write("\n");
        // Flushing after every message keeps the file complete up to the last call, at the cost of
        // one write per message.
        this.mWriter.flush();
      }
      catch (IOException e)
      {
        Log.e("LogUtils", "write: error" + e);
      }
    }
  }
}
