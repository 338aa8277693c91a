/*
 * Writes timestamped log lines both to logcat and, when possible, to a per-instance text file
 * under a dated folder of external storage. The constructor opens the file once; write then
 * appends one flushed line per call, or logs to logcat only when no file could be opened.
 */
package org.jivesoftware.smack.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LumsSmackLogWrite
{
    private static final String TAG = "LumsSmackLogWrite";

    /**
     * mDataFormat prefixes each line, mDataFormat2 stamps the file name with the creation time,
     * and mDataFormat3 names the per-day directory.
     */
    private final SimpleDateFormat mDataFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");
    private final SimpleDateFormat mDataFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private final SimpleDateFormat mDataFormat3 = new SimpleDateFormat("yyyy-MM-dd");
    private BufferedWriter mWriter = null;

    public LumsSmackLogWrite(String fileName)
    {
        // With a null name, or if the directory or file cannot be created below, mWriter stays
        // null and write only logs to logcat.
        if (fileName == null)
            return;

        String dirName = Environment.getExternalStorageDirectory() +
                "/.lums/" + mDataFormat3.format(new Date());

        File dir = new File(dirName);
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            Log.e(TAG, "Unable to create directory " + dir);
            return;
        }

        dirName = dirName + "/" + fileName + "_" + mDataFormat2.format(new Date());
        Log.d(TAG, "LogWrite: path=" + dirName);

        try
        {
            // FileWriter without the append flag truncates any existing file of that name; the 2
            // KB buffer is flushed after every line by write.
            mWriter = new BufferedWriter(new FileWriter(dirName), 1024 * 2);
        } catch (IOException e)
        {
            Log.e(TAG, "LogWrite: error" + e);
        }
    }

    public void write(String headInfo, String info)
    {
        Log.d(headInfo, mDataFormat.format(new Date()) + info);

        if (mWriter == null)
            return;

        try
        {
            mWriter.write(mDataFormat.format(new Date()));
            mWriter.write(headInfo + "   " +info);
            mWriter.write("\n");
            mWriter.flush();

        } catch (IOException e)
        {
            Log.e(TAG, "write: error" + e);
        }
    }
}
