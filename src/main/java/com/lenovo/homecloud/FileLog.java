/*
 * Logging helpers that send each message to logcat and, when file logging is on, also append it as
 * a timestamped line to a text file in the HomeCloud folder on external storage. enabled gates
 * both outputs, and fileEnabled, false here, gates the file. Each write opens the file, appends
 * one line and closes it, creating the folder and file first if needed.
 */
package com.lenovo.homecloud;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public final class FileLog {
    public static final String logDirectory = (Environment.getExternalStorageDirectory()
    		.getPath() + "/HomeCloud");
    private static final String logFilePath = (logDirectory + "/HomeCloud_Log.txt");
    private static boolean enabled = true;
	// 设置日志是否在文件中显示
    private static boolean fileEnabled = false;

    public static void writeToFile(String tag, String text) {
        // Files are written only while external storage reports the mounted state.
        if (fileEnabled && Environment.getExternalStorageState().equals("mounted")) {
            Date date = new Date();
            // Style 2 is DateFormat.MEDIUM for both date and time.
            String dateStr = DateFormat.getDateTimeInstance(2, 2).format(date);
            String line = new StringBuilder(String.valueOf(dateStr)).append(" ")
                    .append(tag).append(": ").append(text).append("\n").toString();
            File logDir = new File(logDirectory);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The true argument opens the file for appending instead of truncating it.
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true), 512);
                writer.write(line);
                writer.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns logcat's result, or 0 when logging is disabled.
     */
    public static int verbose(String tag, String msg) {
        if (enabled) {
            writeToFile(tag, msg);
            return Log.v(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (enabled) {
            writeToFile(tag, msg);
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (enabled) {
            writeToFile(tag, msg);
            return Log.e(tag, msg);
        }
        return 0;
    }
}
