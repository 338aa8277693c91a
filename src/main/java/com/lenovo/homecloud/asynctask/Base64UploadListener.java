/*
 * Callback that Base64UploadTask hands to the fileTouch request it sends after the remote MD5
 * matches. When that request gets a reply or fails, the callback closes the task's shared input
 * stream and clears it; the task's inputStream field is package-visible so this class can reach
 * it. Sending needs no action.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import com.lenovo.homecloud.network.RequestListener;

import java.io.IOException;

class Base64UploadListener implements RequestListener
{

    final Base64UploadTask uploadTask;

    Base64UploadListener(Base64UploadTask base64uploadtask)
    {
        uploadTask = base64uploadtask;
    }

    @Override
    public void onMessageSent(int i)
    {
    }

    @Override
    public void onMessageReply(int i, int j, String s)
    {
        // Setting the field to null after closing keeps the task's own cleanup, which checks for
        // null, from closing the stream a second time.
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
        // Only a default case exists, so every reply code returns here and the reply text is
        // ignored.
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
