/*
 * Uploads a local file to a remote path, starting at a given byte offset, in chunks of up to
 * 102400 bytes; each chunk is Base64-encoded into a fileUpload SOAP request, and the whole upload
 * runs synchronously inside the constructor. upload resends each chunk until isResponseAccepted
 * passes. A null reply or one of the listed codes then ends the task; any other reply records
 * progress on the DownloadTask and in the session counters. After the chunk marked final, the
 * remote MD5 is compared with the local one. A match may delete the local file and sends fileTouch
 * with the file's modified time; a mismatch followed by a confirmed remote delete restarts from
 * offset 0. The input stream is a field shared with Base64UploadListener, and whichever side
 * closes it sets it to null.
 */
package com.lenovo.homecloud.asynctask;

import android.content.Context;
import android.util.Log;

import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

public class Base64UploadTask
{
    private String localPath;

    private String remotePath;

    /**
     * Starting byte offset as decimal text; upload parses it with Long.parseLong, and a
     * non-numeric value throws NumberFormatException, which the constructor does not catch.
     */
    private String offsetText;

    /**
     * True once the chunk whose end reaches the file length has been sent; this triggers the MD5
     * check, and the value is reset when that check restarts the upload.
     */
    private boolean finalChunkSent;

    /**
     * Selects the session counter: 3 updates addBackedUpBytes and 4 updates addSyncedBytes, while
     * other values update neither; only 3 allows the local file to be deleted after a match.
     */
    private int taskType;

    private Context context;

    /**
     * Receives progress reports, transferred-byte counts and cancellation; upload polls its
     * isCancelled before reading each chunk.
     */
    private DownloadTask task;

    /**
     * Package-visible so Base64UploadListener can close it; each close in this class checks for
     * null first and then clears the field.
     */
    FileInputStream inputStream = null;

    /**
     * Does the whole upload before returning. An IOException is only logged here, with no progress
     * report or cancel, and the finally block closes any stream still open, including one reopened
     * for an MD5 retry.
     */
    public Base64UploadTask(Context context, DownloadTask task, String remotePath, String offset, String local, int taskType)
    {
        this.remotePath = remotePath;
        this.context = context;
        this.task = task;
        this.localPath = local;
        this.offsetText = offset;
        this.taskType = taskType;
        finalChunkSent = false;
        try
        {
            upload();
        }
        catch (IOException ex)
        {
            Log.e("hc_upload", "" + ex);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    Log.e("hc_upload", "" + e);
                }
                inputStream = null;
            }
        }
    }

    /**
     * Builds a fileMd5Get request for filePath and returns the reply text unchanged; upload treats
     * only replies longer than four characters as a checksum.
     */
    private String getRemoteMd5(String filePath)
    {
        SoapObject request = new SoapObject("http://homecloud.example/hcc/filemanager", "fileMd5Get");
        request.addProperty("filepath", filePath);
        return SoapClient.callSoap(76, "filemanager", request);
    }


    /**
     * Reads and sends chunks until a read returns nothing, the task is cancelled, or a terminal
     * reply ends the loop. A local file that does not exist is reported as -1 with code 45, and
     * the task is cancelled without sending any request.
     */
    private void upload() throws IOException
    {
        long offset = Long.parseLong(offsetText);
        File file = new File(localPath);
        String result = "";
        int numReadBytes = 0;
        if (file.exists())
        {
            long fileSize = file.length();
            // Chunks are at most 102400 bytes, so a 250000-byte file sent from offset 0 goes out
            // as 102400, 102400 and 45200 bytes.
            byte[] data = new byte[100 * 1024];
            boolean sent = false;
            inputStream = new FileInputStream(file);
            // Skipping makes the first chunk start at the resumed offset, which the request's
            // offset property then reports to the server.
            inputStream.skip(offset);
            while (true)
            {
                // For an empty file no read happens, so numReadBytes stays 0 and one empty chunk
                // is encoded and sent; on the next pass the sent flag stops the loop.
                if (fileSize != 0)
                {
                    numReadBytes = inputStream.read(data);

                    // A read of -1 at end of file, or of 0, ends the loop, and so does
                    // cancellation. Cancellation is checked only here, before each chunk, not
                    // during resends.
                    if (numReadBytes <= 0 || task.isCancelled())
                    {
                        break;
                    }
                }

                // an empty file is sent once
                if (fileSize == 0 && sent)
                {
                    break;
                }

                // The request is rebuilt on each pass, so a resend carries the same bytes, offset
                // and finish flag as the first attempt.
                do
                {
                    String dataStr;
                    SoapObject request = new SoapObject(String.format(ServiceRequestFactory.urlFormat,
                            "filemanager"), "fileUpload");
                    // Only the first numReadBytes bytes are encoded, so bytes left in the buffer
                    // from an earlier, longer read are not sent.
                    dataStr = Base64.encode(data, 0, numReadBytes, null).toString();
                    request.addProperty("file", dataStr);
                    request.addProperty("filepath", FileTools.stripPrefixMarker(remotePath));
                    request.addProperty("offset", Long.valueOf(offset));
                    // Example: with a 250000-byte file and offset 204800, a 45200-byte read sums
                    // to 250000, so this request is the final one.
                    if (numReadBytes + offset == file.length())
                    { // 如果到末尾，则标记为最后一块
                        request.addProperty("finish", "1");
                        finalChunkSent = true;
                    }
                    else
                    {
                        request.addProperty("finish", "0");
                        finalChunkSent = false;
                    }
                    request.addProperty("encode", "1");// base64
                    result = SoapClient.callSoap(51, "filemanager",
                            request);
                } while (!isResponseAccepted(result, numReadBytes));
                sent = true;

                // From here on, offset points past this chunk, so offset - numReadBytes in the
                // branches below is where the failed chunk began.
                offset += numReadBytes;
                if (result == null)
                {
                    // Each terminal branch closes the stream, publishes the failed chunk's start
                    // offset negated (0f when it was 0) together with a code, records that start
                    // as transferred, cancels the task and adds file.length() - offset to the
                    // counter. Example: a 102400-byte chunk at 204800 gets a null reply; offset
                    // becomes 307200, the report is {-204800, 5}, and 204800 bytes are set as
                    // transferred.
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    task.publishProgress(new Float[]
                    { (float) offset - numReadBytes == 0 ? 0f : -((float) offset - numReadBytes), Float.valueOf(5) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    // On a null reply the counters change only when WifyReceiver.isWifiConnected
                    // returns true; the code branches below change them regardless.
                    if ((3 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        Log.e("hc_upload", "result is null sethasBack" + String.valueOf(file.length() - offset));
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if ((4 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }
                    break;
                }
                else if ("9997".equals(result))
                {
                    // The branches differ in their second progress value: 9997 gives 35, 9998
                    // gives 15, 9999 gives 25, and -1 or 9995 give 45.
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    task.publishProgress(new Float[]
                    { (float) offset - numReadBytes == 0 ? 0f : -((float) offset - numReadBytes), Float.valueOf(35) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));

                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9998".equals(result))
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    task.publishProgress(new Float[]
                    { (float) offset - numReadBytes == 0 ? 0f : -((float) offset - numReadBytes), Float.valueOf(15) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9999".equals(result))
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    task.publishProgress(new Float[]
                    { (float) offset - numReadBytes == 0 ? 0f : -((float) offset - numReadBytes), Float.valueOf(25) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("-1".equals(result) || "9995".equals(result))
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    task.publishProgress(new Float[]
                    { (float) offset - numReadBytes == 0 ? 0f : -((float) offset - numReadBytes), Float.valueOf(45) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }
                    break;
                }
                else
                {
                    // Any reply not matched above is treated as success, and the transferred count
                    // moves to the new offset.
                    task.setTransferredBytes(offset);
                }

                // Counters grow by each accepted chunk's size, so an upload from offset 0 with no
                // MD5 restart adds the whole file length.
                if (3 == taskType)
                {
                    SessionState.taskService.addBackedUpBytes(numReadBytes);
                }
                else if (4 == taskType)
                {
                    SessionState.taskService.addSyncedBytes(numReadBytes);
                }

                // The percentage is based on the file's current length; for example, 307200 of
                // 500000 bytes gives 61.44.
                float progress = (float) (offset * 100) / file.length();

                // A success report pairs a percentage with the file length, while the failure
                // reports above pair a non-positive offset with a code.
                task.publishProgress(new Float[]
                { progress, (float) file.length() });
                // after the last chunk, compare the remote MD5 with the local one;
                // on mismatch the remote file is deleted and the upload restarts from 0
                if (finalChunkSent)
                {
                    String md5 = null;
                    String md5_file;
                    md5 = getRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                    // A null reply, or one of four characters or fewer, skips verification; the
                    // loop goes on to read, which then ends it at end of file.
                    if (md5 != null && md5.length() > 4)
                    {
                        md5_file = Md5Util.computeFileMd5(file);
                        if (md5.equals(md5_file))
                        {
                            // The modification time is read before the possible delete, because
                            // File.lastModified returns 0 once the file no longer exists.
                            long lastModified = file.lastModified();
                            if (3 == taskType && "0".equals(SessionState.deleteLocalAfterUploadFlag) && file.exists())
                            {
                                file.delete();
                            }
                            Log.e("hc_upload", "fileTouch:  " + FileTools.stripPrefixMarker(remotePath) + " : "
                                    + FileTools.formatGmtDate(lastModified));
                            // The Base64UploadListener closes the shared stream when the fileTouch
                            // reply or failure arrives.
                            ServiceRequestFactory.getInstance().fileTouch(FileTools.stripPrefixMarker(remotePath),
                                    FileTools.formatGmtDate(lastModified), new Base64UploadListener(this));
                        }
                        else
                        {
                            // Only a 0000 reply to the delete restarts the upload; any other reply
                            // leaves the mismatched remote file, and the next read ends the loop.
                            if ("0000".equals(deleteRemoteFile(FileTools.stripPrefixMarker(remotePath))))
                            {
                                if (inputStream != null)
                                {
                                    // Reopening the stream rewinds reading to byte 0, and offset
                                    // is reset below, so the next requests resend the file from
                                    // the start.
                                    inputStream.close();
                                    inputStream = null;
                                    file = new File(localPath);
                                    inputStream = new FileInputStream(file);
                                }
                                finalChunkSent = false;
                                if (3 == taskType)
                                {
                                    // After the final chunk, offset equals the file length, so
                                    // this takes that many bytes back off the counter before they
                                    // are counted again.
                                    SessionState.taskService.addBackedUpBytes(0 - offset);
                                }
                                else if (4 == taskType)
                                {
                                    SessionState.taskService.addSyncedBytes(0 - offset);
                                }

                                task.setTransferredBytes(0);
                                offset = 0;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            Log.e("hc_upload", "file not exist!");
            // A missing file uses code 45, the same code as a -1 or 9995 reply.
            task.publishProgress(new Float[]
            { -1f, Float.valueOf(45) });
            task.cancel(true);
        }
        // Normal loop exits leave the stream open, so it is closed here; the constructor's finally
        // block covers the exception path.
        if (inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }
    }

    /**
     * Any other reply reaches the numeric check and the chunk is resent unless the parsed
     * number equals numReadBytes.
     */
    private boolean isResponseAccepted(String result, int numReadBytes)
    {
        // Null and the terminal codes return true, so the resend loop stops and upload's branches
        // handle them. Without a colon, indexOf gives -1 and substring(0) keeps the whole reply,
        // and text that is not an integer makes parseInt throw NumberFormatException. Example:
        // with 102400 bytes read, 102400 or x:102400 is accepted and x:500 resends the chunk.
        return result == null || "9996".equals(result) || "9997".equals(result) || "9998".equals(result)
                || "9999".equals(result) || "-1".equals(result) || "9995".equals(result)
                || Integer.parseInt(result.substring(result.indexOf(":") + 1)) == numReadBytes;
    }

    /**
     * Builds a fileDelete request for the remote path and returns the reply text; upload restarts
     * only when this text is 0000.
     */
    private String deleteRemoteFile(String file)
    {
        SoapObject request = new SoapObject("http://homecloud.example/hcc/filemanager", "fileDelete");
        request.addProperty("path", file);
        return SoapClient.callSoap(20, "filemanager", request);
    }

}
