/*
 * Callback that FileUploadTask passes to fileTouch once the remote checksum matches. Both a reply
 * and a failure close the task's package-visible input stream and set it to null, logging any
 * IOException from closing, and sending needs no action.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import com.lenovo.homecloud.network.RequestListener;

import java.io.IOException;

class FileUploadListener implements RequestListener
{

    final FileUploadTask uploadTask;

    FileUploadListener(FileUploadTask fileuploadtask)
    {
        uploadTask = fileuploadtask;
    }

    @Override
    public void onMessageSent(int i)
    {
    }

    @Override
    public void onMessageReply(int i, int j, String s)
    {
        // The field is cleared after closing so the task's null checks later skip it rather than
        // closing it again.
        if (uploadTask.inputStream != null)
        {
            try
            {
                uploadTask.inputStream.close();
                uploadTask.inputStream = null;
            }
            catch (IOException ioexception)
            {
                Log.e("hc_upload", (new StringBuilder()).append("UpLoad: ").append(ioexception).toString());
            }
        }
        // The switch has only a default case, so each reply code returns at once and the message
        // text is not read.
        switch (i)
        {
        default:
            return;
        }

    }

    @Override
    public void onMessageFailed(int i)
    {
        if (uploadTask.inputStream != null)
        {
            try
            {
                uploadTask.inputStream.close();
                uploadTask.inputStream = null;
            }
            catch (IOException ioexception)
            {
                Log.e("hc_upload", (new StringBuilder()).append("UpLoad: ").append(ioexception).toString());
            }
        }
    }
}
