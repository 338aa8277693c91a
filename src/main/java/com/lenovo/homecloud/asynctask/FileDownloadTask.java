/*
 * Downloads one remote file over SOAP into a local .tmp file, resuming from whatever the temp file
 * already holds. The constructor runs the whole transfer synchronously and blocks the calling
 * thread until the file is done, has failed or is cancelled. Files of at least chunkSize bytes are
 * fetched in Base64-encoded chunks, and smaller ones in a single request. After the last byte, the
 * local MD5 is compared with the server's, and a mismatch deletes the file and starts over.
 * Progress and failures go to the listener, and the two stream fields are shared by download,
 * writeChunk and closeStreams.
 */
package com.lenovo.homecloud.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.Md5Util;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

public class FileDownloadTask {
    private ManagedAsyncTask listener;
    private Context context;
    private String remotePath;
    private String remoteSize;
    private BufferedOutputStream bufferedOutput;
    private int storageType;
    private OutputStream outputStream;
    /**
     * Chunk length in bytes, kept as a decimal string because it is also sent as a request
     * property. It also decides whether a file takes the chunked path or the single-request path.
     */
    private final String chunkSize = "16384";

    /**
     * JSON and I/O failures from the transfer are only logged; the listener is not told of them
     * here.
     */
    public FileDownloadTask(Context context, ManagedAsyncTask listener, String file, String remoteSize, int storageType) {
        this.remotePath = file;
        this.context = context;
        this.listener = listener;
        this.remoteSize = remoteSize;
        this.storageType = storageType;
        try {
            download();
        } catch (JSONException e) {
            Log.e("filetask", e + ""); //$NON-NLS-1$
        } catch (IOException e) {
            Log.e("filetask", e + ""); //$NON-NLS-1$
        }
    }

    /**
     * Writes and flushes one decoded reply and shows a toast on failure. It returns buffer.length
     * whether or not the write worked, and its caller ignores the value.
     */
    private long writeChunk(BufferedOutputStream outStream, byte[] buffer) {
        try {
            outStream.write(buffer);
            outStream.flush();
        } catch (IOException e) {
            Log.e("filetask", "" + e);
            // This runs on the task's thread, which has no looper, so the toast is shown from the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.task_io_error),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
        return buffer.length;
    }

    /**
     * Asks the server for the file's MD5 and returns the raw reply, which may be null. Callers
     * skip the comparison unless the reply is longer than four characters.
     */
    private String computeRemoteMd5(String filePath) {
        SoapObject request = new SoapObject("http://vendor.example/hcc/filemanager", "fileMd5Get");
        request.addProperty("filepath", filePath);//$NON-NLS-1$
        return SoapClient.callSoap(76, "filemanager", request);
    }

    /**
     * Closing the buffered stream also closes outputStream, so the second close is a repeat, which
     * FileOutputStream allows. bufferedOutput is set to null so that later calls skip it.
     */
    private void closeStreams() {
        if (bufferedOutput != null) {
            try {
                bufferedOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedOutput = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private void download() throws FileNotFoundException, UnsupportedEncodingException, JSONException {
        // For storage types 1 and 6, the text after the last separator becomes the temp file's
        // name; type 5 uses the path returned by stripSyncFolder under the sync folder instead.
        int index = remotePath.lastIndexOf(File.separator);
        File outputFile = null;

        String localTempName = remotePath.substring(index + 1);
        // storageType must be 1, 5 or 6, the only values that set outputFile.
        if (storageType == 1) {
            outputFile = new File(AppPaths.downloadDir + File.separator + localTempName + ".tmp");
        } else if (storageType == 5) {
            BeaconApplication beaconApp = (BeaconApplication) context.getApplicationContext();
            String localPath = FileTools.stripSyncFolder(context, remotePath, 1);
            outputFile = new File(beaconApp.getSyncFolder() + File.separator + localPath + ".tmp");
        } else if (storageType == 6) {
            outputFile = new File(AppPaths.shareCacheDir + File.separator + localTempName + ".tmp");
        }

        long offsetLong = 0;
        // Bytes already in the temp file are not fetched again. Its length becomes the first
        // offset, and the stream below opens in append mode so new bytes land after them.
        if (outputFile.exists()) {
            offsetLong = outputFile.length();
        }

        outputStream = new FileOutputStream(outputFile, true);
        bufferedOutput = new BufferedOutputStream(outputStream);

        // Example with 40000 bytes and no temp file: the chunks at offsets 0 and 16384 each ask
        // for 16384 bytes, and the chunk at 32768 asks for the 7232 bytes left.
        if (Long.parseLong(remoteSize) >= Long.parseLong(chunkSize)) {
            SoapObject request = null;
            String result2 = null;
            long size = Long.parseLong(remoteSize);
            long sizeOfEach = Long.parseLong(chunkSize);
            // The loop checks cancellation on every pass, so a cancel made elsewhere stops it
            // before the next request.
            while (offsetLong < Long.parseLong(remoteSize) && !listener.isCancelled()) {
                // request data
                request = new SoapObject(String.format(ServiceRequestFactory.urlFormat, "filemanager"),
                        "fileDownload");
                request.addProperty("filepath", FileTools.stripPrefixMarker(remotePath));
                request.addProperty("offset", String.valueOf(offsetLong));
                if (size - offsetLong < sizeOfEach) {// the last chunk is shorter
                    request.addProperty("size", Long.valueOf(size - offsetLong)); //$NON-NLS-1$
                }else{
                request.addProperty("size", chunkSize);
                }
                request.addProperty("encode", "1");
                result2 = SoapClient.callSoap(50, "filemanager", request);

                // A null reply reports -1 with code 5, closes the file and cancels.
                if (result2 == null) {
                    Log.e("filetask", "result is null!");
                    listener.publishProgress((float) -1, (float) 5);
                    closeStreams();
                    listener.cancel(true);
                    break;
                }
                // Each reply is Base64-decoded and compared with three status strings. A match
                // reports -1 with its own code, closes and cancels; the continue then reaches the
                // loop test, which sees the cancellation and ends the loop.
                if ("9997".equals(new String(Base64.decode(result2), "UTF-8"))) {
                    listener.publishProgress((float) -1, (float) 15);
                    closeStreams();
                    listener.cancel(true);
                    continue;
                }
                if ("9998".equals(new String(Base64.decode(result2), "UTF-8"))) {
                    listener.publishProgress((float) -1, (float) 25);
                    closeStreams();
                    listener.cancel(true);
                    continue;
                }
                if ("9999".equals(new String(Base64.decode(result2), "UTF-8"))) {
                    listener.publishProgress((float) -1, (float) 35);
                    closeStreams();
                    listener.cancel(true);
                    continue;
                }
                // This check uses the raw reply, not the decoded one.
                if ("-1".equals(result2)) {
                    closeStreams();
                    listener.publishProgress((float) -1, (float) 45);
                    listener.cancel(true);
                    break;
                }

                // Any other reply is file data. The flush after each write puts the bytes on disk
                // for the MD5 computed once the last chunk arrives.
                byte[] chunk = Base64.decode(result2);
                try {
                    bufferedOutput.write(chunk);
                    bufferedOutput.flush();
                } catch (IOException e) {
                    Log.e("filetask", "" + e);
                }

                // increase for each chunk
                if (5 == storageType) {
                    SessionState.taskService.addSyncedBytes(chunk.length);
                }

                // The offset moves by the decoded length, not the requested size, so a short reply
                // only makes the next request start sooner. Example: after 16384 of 40000 bytes,
                // the percentage is 40.96.
                offsetLong += chunk.length;
                listener.publishProgress((float) (offsetLong * 100) / size, (float) offsetLong);

                // The MD5 check runs only when the offset lands exactly on size.
                if (offsetLong == size) {
                    // compute the md5, and compare with remote's md5 if is is equal
                    String remoteMd5 = computeRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                    if (remoteMd5 != null && remoteMd5.length() > 4) {
                        if (!remoteMd5.equals(Md5Util.computePathMd5(outputFile.getAbsolutePath()))) {
                            // reset progress bytes and delete the local file
                            if (5 == storageType) {
                                SessionState.taskService.addSyncedBytes(0);
                            }
                            // On a mismatch, the streams are closed before the delete and then
                            // reopened on a fresh file with offset 0. The loop test then sends the
                            // whole download again unless the task is cancelled.
                            closeStreams();
                            FileTools.deleteFile(outputFile.getAbsolutePath());
                            offsetLong = 0;
                            outputStream = new FileOutputStream(outputFile, true);
                            bufferedOutput = new BufferedOutputStream(outputStream);
                        }
                    }
                }
            }

        } else {
            // A zero-length file needs no request; the empty temp file opened above is left as the
            // result.
            if ("0".equals(remoteSize)) {
                return;
            }

            if (!listener.isCancelled()) {

                // Each pass sends one request for the whole file. Only an MD5 mismatch sets retry,
                // so every error branch ends the loop after cancelling.
                boolean retry = false;
                do {
                    retry = false;
                    // request data
                    SoapObject request = new SoapObject(
                            String.format(ServiceRequestFactory.urlFormat, "filemanager"),
                            "fileDownload");
                    request.addProperty("filepath", FileTools.stripPrefixMarker(remotePath)); //$NON-NLS-1$
                    request.addProperty("offset", String.valueOf(offsetLong));//$NON-NLS-1$
                    request.addProperty("size", remoteSize); //$NON-NLS-1$
                    request.addProperty("encode", "1");

                    String result2 = SoapClient.callSoap(50,
                            "filemanager", request);
                    if (result2 == null) {
                        closeStreams();
                        listener.publishProgress((float) -1, (float) 5);
                        listener.cancel(true);
                    } else if ("9997".equals(new String(Base64.decode(result2), "UTF-8"))) {
                        closeStreams();
                        listener.publishProgress((float) -1, (float) 15);
                        listener.cancel(true);
                    } else if ("9998".equals(new String(Base64.decode(result2), "UTF-8"))) {
                        closeStreams();
                        listener.publishProgress((float) -1, (float) 25);
                        listener.cancel(true);
                    } else if ("9999".equals(new String(Base64.decode(result2),
                            "UTF-8"))) {
                        closeStreams();
                        listener.publishProgress((float) -1, (float) 35);
                        listener.cancel(true);
                    } else if ("-1".equals(result2)) {
                        closeStreams();
                        listener.publishProgress((float) -1, (float) 45);
                        listener.cancel(true);
                        break;
                    } else {
                        // write the whole small file at once
                        writeChunk(bufferedOutput, Base64.decode(result2));// small file
                        // Progress jumps straight to 100, with the full size as the byte count.
                        listener.publishProgress(100.0f, Float.parseFloat(remoteSize));
                        // The streams are closed before hashing so that every byte has reached the
                        // file.
                        closeStreams();
                        // compute the md5, and compare with remote's md5 if is is equal
                        String remoteMd5 = computeRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                        if (remoteMd5 != null && remoteMd5.length() > 4) {
                            if (!remoteMd5.equals(Md5Util.computePathMd5(outputFile.getAbsolutePath()))) {
                                // reset progress bytes and delete the local file
                                if (5 == storageType) {
                                    SessionState.taskService.addSyncedBytes(0);
                                }
                                // A mismatch deletes the file and reopens an appending stream, and
                                // retry then sends the same request again.
                                FileTools.deleteFile(outputFile.getAbsolutePath());
                                outputStream = new FileOutputStream(outputFile, true);
                                bufferedOutput = new BufferedOutputStream(outputStream);
                                retry = true;
                            }
                        }
                    }

                } while (retry);
            }

        }
        // Closes whatever the branches left open, including streams reopened after a mismatch.
        closeStreams();
    }
}
