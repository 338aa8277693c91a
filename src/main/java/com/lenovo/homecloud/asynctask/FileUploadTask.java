/*
 * Uploads a local file to a remote path through a ChunkUploader, starting at a given offset, in
 * chunks of up to 204800 raw bytes; the whole upload runs synchronously in the constructor. upload
 * resends each chunk until isResponseAccepted passes. A null reply or one of the listed codes ends
 * the task; any other reply records progress on the DownloadTask and in the session counters.
 * After the final chunk the remote MD5 is compared with the local one. A match may remove the
 * local file and its media-store row and then sends fileTouch; a mismatch followed by a confirmed
 * remote delete restarts from 0. The input stream is shared with FileUploadListener, and
 * openUploader lets the constructor close the uploader on every exit.
 */
package com.lenovo.homecloud.asynctask;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.homecloud.WifyReceiver;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

public class FileUploadTask
{
    private String localPath;

    private String remotePath;

    /**
     * Starting offset as decimal text; Long.parseLong in upload throws NumberFormatException on
     * non-numeric text, and the constructor catches only IOException.
     */
    private String offsetText;

    /**
     * Set when the chunk reaching the file length is sent; it triggers the MD5 check and is
     * cleared when a mismatch restarts the upload.
     */
    private boolean finalChunkSent;

    /**
     * 3 routes byte totals to addBackedUpBytes and 4 routes them to addSyncedBytes, with errors
     * also counted; other values touch no counter. Only 3 permits removing the local file after a
     * match.
     */
    private int taskType;

    private Context context;

    private DownloadTask task;

    /**
     * Package-visible so FileUploadListener can close it; every close here checks for null and
     * then sets the field to null.
     */
    FileInputStream inputStream = null;

    /**
     * Set as soon as the uploader is created, so the constructor's finally block can close it even
     * when upload throws midway; it stays null when the local file is missing.
     */
    private ChunkUploader openUploader;

    public FileUploadTask(Context context, DownloadTask task, String remotePath, String offset, String local, int taskType)
    {
        this.remotePath = remotePath;
        this.context = context;
        this.task = task;
        this.localPath = local;
        this.offsetText = offset;
        this.taskType = taskType;
        finalChunkSent = false;
        // If upload() throws an IOException, it is logged, reported as failure 5 and the task is
        // cancelled.
        try
        {
            upload();
        }
        catch (IOException ex)
        {
            Log.e("hc_upload", "" + ex);
            task.publishProgress(new Float[]
            { -1f, Float.valueOf(5) });
            task.cancel(true);
        }
        finally
        {
            // A single try covers both closes, so an IOException from closing the stream skips
            // closing the uploader.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
                if (openUploader != null)
                {
                    openUploader.close();
                }
            }
            catch (IOException ex)
            {
                Log.e("hc_upload", "" + ex);
            }
        }
    }

    /**
     * Sends a fileMd5Get request for filePath and returns the raw reply; upload accepts it as a
     * checksum only when it is longer than four characters.
     */
    private String getRemoteMd5(String filePath)
    {
        SoapObject request = new SoapObject("http://homecloud.example/hcc/filemanager", "fileMd5Get");
        request.addProperty("filepath", filePath);
        return SoapClient.callSoap(76, "filemanager", request);
    }

    /**
     * Reads and sends chunks until a read returns nothing, the task is cancelled, the local file
     * disappears, or a terminal reply ends the loop. A file that is missing at the start, or that
     * vanishes without this method deleting it, is reported as -1 with code 55.
     */
    private void upload() throws IOException
    {
        long offset = Long.parseLong(offsetText);
        File file = new File(localPath);
        String result = "";
        int numReadBytes = 0;
        ChunkUploader uploader;
        if (file.exists())
        {
            long fileSize = file.length();
            // Chunks are at most 204800 bytes, so a 500000-byte file from offset 0 goes out as
            // 204800, 204800 and 90400 bytes.
            byte[] data = new byte[200 * 1024];
            byte[] newData;
            boolean sent = false;
            // Set when this method removes the local file after a matching checksum, so the check
            // after the loop can tell that case apart from a file that vanished.
            boolean localDeleted = false;
            inputStream = new FileInputStream(file);
            inputStream.skip(offset);
            // The remote path is stripped of its prefix marker once here, and every chunk,
            // including any restart, goes through this one uploader.
            uploader = new ChunkUploader(FileTools.stripPrefixMarker(remotePath));
            openUploader = uploader;
            while (true)
            {

                // With an empty file nothing is read and numReadBytes stays 0; from offset 0 the
                // final-chunk test below becomes 0 + 0 == 0, so one empty chunk is sent marked
                // final.
                if (fileSize != 0)
                {
                    numReadBytes = inputStream.read(data);

                    // The exists check before each chunk stops the upload if the local file is
                    // removed, and the check after the loop then reports it.
                    if (numReadBytes <= 0 || task.isCancelled() || !file.exists())
                    {
                        break;
                    }
                }

                // an empty file is sent once
                if (fileSize == 0 && sent)
                {
                    uploader.close();
                    break;
                }

                do
                {
                    // Example: 90400 bytes read at offset 409600 of a 500000-byte file sum to
                    // 500000, so a 90400-byte copy is sent with finish 1 instead of the full
                    // buffer.
                    if (numReadBytes + offset == file.length())
                    { // 如果到末尾，则标记为最后一块
                        newData = new byte[numReadBytes];
                        for (int i = 0; i < newData.length; i++)
                        {
                            newData[i] = data[i];
                        }
                        finalChunkSent = true;
                        // The arguments are the offset as text, the finish flag and a fixed 0; the
                        // returned string is what isResponseAccepted and the branches below
                        // examine.
                        result = uploader.uploadChunk(String.valueOf(offset), "1" , "0" , newData);
                    }
                    else
                    {
                        result = uploader.uploadChunk(String.valueOf(offset), "0" , "0" , data);
                    }
                } while (!isResponseAccepted(result, numReadBytes));
                sent = true;

                // From here on, offset points past this chunk, so offset - numReadBytes below is
                // where the failed chunk started.
                offset += numReadBytes;
                // Each terminal reply closes the stream and the uploader, reports failure, ends
                // the task and leaves the loop. Any other reply counts as success.
                if (result == null)
                {
                    // Each terminal branch reports the chunk's start offset negated, or -1 when it
                    // was 0, together with a code, and records that start as transferred. Example:
                    // a 204800-byte chunk at 204800 fails; offset becomes 409600, the report is
                    // {-204800, 5}, and 204800 bytes count as transferred.
                    FileLog.error("hc_upload", "upload:result == null");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(5) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    // Here, and for a -1 reply, the counters change only when
                    // WifyReceiver.isWifiConnected returns true. For 4, each terminal branch
                    // raises the error count before adding the remaining file.length() - offset
                    // bytes.
                    if ((3 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        Log.e("hc_upload", "result is null sethasBack" + String.valueOf(file.length() - offset));
                        SessionState.taskService.addBackedUpBytes(file.length() - offset);
                    }
                    else if ((4 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }
                    break;
                }
                else if ("9995".equals(result))
                {
                    // Second progress values by reply: 9995 gives 65, 9996 gives 55, 9997 gives
                    // 35, 9998 gives 15, 9999 gives 25 and -1 gives 45; a missing file also uses
                    // 55.
                    FileLog.error("hc_upload", "upload:result == 9996");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(65) });

                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));

                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9996".equals(result))
                {
                    FileLog.error("hc_upload", "upload:result == 9996");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(55) });

                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));

                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9997".equals(result))
                {
                    FileLog.error("hc_upload", "upload:result == 9997");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(35) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));

                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9998".equals(result))
                {
                    FileLog.error("hc_upload", "upload:result == 9998");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(15) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("9999".equals(result))
                {
                    FileLog.error("hc_upload", "upload:result == 9999");
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(25) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if (3 == taskType)
                    {
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if (4 == taskType)
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }

                    break;
                }
                else if ("-1".equals(result))
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    uploader.close();
                    task.publishProgress(new Float[]
                    { offset - numReadBytes == 0 ? -1f : -((float) offset - numReadBytes), Float.valueOf(45) });
                    task.setTransferredBytes(Math.abs(Long.parseLong(String.valueOf(((float) offset - numReadBytes) == 0 ? 0 : offset
                            - numReadBytes))));
                    task.cancel(true);
                    if ((3 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        // This adds the remaining bytes after the rejected chunk.
                        SessionState.taskService.addBackedUpBytes((file.length() - offset));
                    }
                    else if ((4 == taskType) && (WifyReceiver.isWifiConnected(this.context)))
                    {
                        SessionState.taskService.incrementErrorCount();
                        SessionState.taskService.addSyncedBytes((file.length() - offset));
                    }
                    break;
                }
                else
                {
                    // Any reply not matched above counts as success, so the transferred count
                    // moves to the new offset.
                    task.setTransferredBytes(offset);
                }

                // Counters grow by each accepted chunk's size; without a restart, an upload from
                // offset 0 adds the whole file length.
                if (3 == taskType)
                {
                    SessionState.taskService.addBackedUpBytes(numReadBytes);
                }
                else if (4 == taskType)
                {
                    SessionState.taskService.addSyncedBytes(numReadBytes);
                }

                // This is a percentage of the size read at the start. For example, offset 409600
                // of 500000 gives 81.92. An empty file reports 100.
                float progress = fileSize == 0 ? 100f : (float) (offset * 100) / fileSize;

                // Failure reports pair a negative offset or -1 with a code, whereas this pair is a
                // percentage and the size read at the start.
                task.publishProgress(new Float[]
                { progress, (float) fileSize });
                // after the last chunk, compare the remote MD5 with the local one;
                // on mismatch the remote file is deleted and the upload restarts from 0
                if (finalChunkSent)
                {
                    String md5 = null;
                    String md5_file;
                    md5 = getRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                    // A null reply, or one of four characters or fewer, skips verification, and
                    // the loop's next read ends it at end of file.
                    if (md5 != null && md5.length() > 4)
                    {
                        md5_file = Md5Util.computeFileMd5(file);
                        if (md5.equals(md5_file))
                        {
                            // Captured before the possible delete below, because File.lastModified
                            // returns 0 once the file is gone.
                            long lastModified = file.lastModified();
                            // The local file is removed after a matching checksum only when
                            // taskType is 3 and deleteLocalAfterUploadFlag is "0".
                            if (3 == taskType && "0".equals(SessionState.deleteLocalAfterUploadFlag) && file.exists())
                            {
                                deleteMediaEntry(file);
                                localDeleted = true;
                            }
                            FileLog.error("hc_upload", "fileTouch:  " + FileTools.stripPrefixMarker(remotePath) + " : "
                                    + FileTools.formatGmtDate(lastModified));
                            // FileUploadListener closes the shared stream and sets it to null when
                            // fileTouch replies or fails.
                            ServiceRequestFactory.getInstance().fileTouch(FileTools.stripPrefixMarker(remotePath),
                                    FileTools.formatGmtDate(lastModified), new FileUploadListener(this));
                        }
                        else
                        {
                            // Only a 0000 reply restarts the upload; otherwise the mismatched
                            // remote file stays, and the next read ends the loop.
                            if ("0000".equals(deleteRemoteFile(FileTools.stripPrefixMarker(remotePath))))
                            {
                                if (inputStream != null)
                                {
                                    // The stream is reopened at byte 0 and offset is reset below,
                                    // so the whole file is sent again through the same uploader.
                                    inputStream.close();
                                    inputStream = null;
                                    file = new File(localPath);
                                    inputStream = new FileInputStream(file);
                                }
                                finalChunkSent = false;
                                if (3 == taskType)
                                {
                                    // After the final chunk, offset equals the file length, so
                                    // this removes that many bytes from the counter before they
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
            // Normal loop exits reach this close; the terminal branches have already closed the
            // uploader, and the constructor's finally block closes it again through openUploader.
            uploader.close();
            if (file != null)
            {
                // A missing file without localDeleted means it vanished during the upload, and it
                // is reported the same way as a file missing from the start.
                if (!file.exists() && !localDeleted)
                {
                    FileLog.error("hc_upload", "file not exist!");
                    task.publishProgress(new Float[]
                    { -1f, Float.valueOf(55) });
                    task.cancel(true);
                }
            }

        }
        else
        {
            FileLog.error("hc_upload", "file not exist!");
            task.publishProgress(new Float[]
            { -1f, Float.valueOf(55) });
            task.cancel(true);
        }
        // Closes the stream after normal exits; the constructor's finally block handles the
        // exception path.
        if (inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }
    }

    /**
     * Deletes the file, then removes media-store rows whose title equals the name before the first
     * dot. The table is chosen from FileTools.getMediaCode on the text after that dot: 0 is video,
     * 1 is images, 2 is audio, and other codes touch no table. For clip.2020.mp4 the title is clip
     * and the extension 2020.mp4; a name with no dot only deletes the file.
     */
    private void deleteMediaEntry(File video)
    {
        String fileName = video.getName();
        int separateIndex = fileName.indexOf(".");
        String ext = "";
        String title = "";
        video.delete(); // first remove file, then delete database
        if (separateIndex != -1)
        {
            ext = separateIndex + 1 < fileName.length() ? fileName.substring(separateIndex + 1) : "";
            title = fileName.substring(0, separateIndex);
            switch (FileTools.getMediaCode(ext))
            {
            case 0:
            {
                int n = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title = ?",
                        new String[]
                        { title });
                FileLog.error("hc_media", "delete video:" + n);
            }
                break;
            case 1:
            {
                int n = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "title = ?",
                        new String[]
                        { title });
                FileLog.error("hc_media", "delete images:" + n);
            }
                break;
            case 2:
            {
                int n = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title = ?",
                        new String[]
                        { title });
                FileLog.error("hc_media", "delete audio:" + n);
            }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Null and the terminal codes return true, so the resend loop stops and upload's branches
     * handle them. Otherwise the text after the first colon, or the whole reply when there is no
     * colon, must parse to numReadBytes. Example: with 204800 bytes read, 204800 or x:204800 is
     * accepted, x:100 resends the chunk, and non-integer text makes parseInt throw
     * NumberFormatException.
     */
    private boolean isResponseAccepted(String result, int numReadBytes)
    {
        return result == null || "9995".equals(result) || "9996".equals(result) || "9997".equals(result) || "9998".equals(result)
                || "9999".equals(result) || "-1".equals(result)
                || Integer.parseInt(result.substring(result.indexOf(":") + 1)) == numReadBytes;
    }

    /**
     * Builds a fileDelete request for the remote path and returns the reply text; the MD5 mismatch
     * path restarts only on 0000.
     */
    private String deleteRemoteFile(String file)
    {
        SoapObject request = new SoapObject("http://homecloud.example/hcc/filemanager", "fileDelete");
        request.addProperty("path", file);
        return SoapClient.callSoap(20, "filemanager", request);
    }

}
