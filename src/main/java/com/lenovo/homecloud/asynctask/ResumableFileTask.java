/*
 * Downloads one remote file into a local .tmp file in 200 KiB steps, handing each step to a new
 * ChunkDownloader and resuming from the temp file's current length. As in FileDownloadTask, the
 * constructor runs the whole transfer synchronously, but this class holds no streams: each
 * ChunkDownloader is given the File and is closed after its pass. Each reply is either a status
 * string, which counts an error on the task service, reports -1 with a distinct code and cancels,
 * or the decimal number of bytes handled. A finished file is checked against the server's MD5 and
 * downloaded again on a mismatch.
 */
package com.lenovo.homecloud.asynctask;

import android.content.Context;
import android.util.Log;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.Md5Util;
import com.lenovo.homecloud.network.SoapClient;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.ksoap2.serialization.SoapObject;

public class ResumableFileTask {
    private ManagedAsyncTask listener;
    private Context context;
    private String remotePath;
    private String remoteSize;
    private int storageType;
    /**
     * 204800 bytes; files of this length or longer take the chunked path.
     */
    private final String chunkSize = String.valueOf(200 * 1024);// transfer by 200k
    /**
     * Target folder for storage type 1; null selects the default download folder.
     */
    private String savedDir = null;

    /**
     * An IOException counts an error, reports -1 with code 5 and cancels the listener; a
     * JSONException is only logged.
     */
    public ResumableFileTask(Context context, ManagedAsyncTask listener, String file, String remoteSize, String savedDir, int storageType) {
        this.remotePath = file;
        this.context = context;
        this.listener = listener;
        this.remoteSize = remoteSize;
        this.storageType = storageType;
        this.savedDir = savedDir;
        try {
            download();
        } catch (JSONException e) {
            Log.e("filetask", e + ""); //$NON-NLS-1$
        } catch (IOException e) {
            Log.e("filetask", e + ""); //$NON-NLS-1$
            SessionState.taskService.incrementErrorCount();
            listener.publishProgress((float) -1, (float) 5);
            listener.cancel(true);
        }
    }

    /**
     * retrieve remote file's md5
     */
    private String computeRemoteMd5(String filePath) {
        // The raw reply may be null. Callers skip the comparison unless it is longer than four
        // characters.
        SoapObject request = new SoapObject("http://vendor.example/hcc/filemanager", "fileMd5Get");
        request.addProperty("filepath", filePath);//$NON-NLS-1$
        return SoapClient.callSoap(76, "filemanager", request);
    }

    /**
     * remote:download a file
     */
    private void download() throws JSONException, IOException {
        // Types 1 and 6 name the temp file after the last path segment, and type 5 uses the path
        // stripSyncFolder returns under the sync folder. storageType must be 1, 5 or 6, the only
        // values that set outputFile.
        int index = remotePath.lastIndexOf(File.separator);
        File outputFile = null;
        String localTempName = remotePath.substring(index + 1);
        if (storageType == 1) {
            if (savedDir != null) {
                outputFile = new File(savedDir + File.separator + localTempName + ".tmp");
            } else {
                outputFile = new File(AppPaths.downloadDir + File.separator + localTempName + ".tmp");
            }
        } else if (storageType == 5) {
            BeaconApplication beaconApp = (BeaconApplication) context.getApplicationContext();
            String localPath = FileTools.stripSyncFolder(context, remotePath, 1);
            outputFile = new File(beaconApp.getSyncFolder() + File.separator + localPath + ".tmp");
        } else if (storageType == 6) {
            outputFile = new File(AppPaths.shareCacheDir + File.separator + localTempName + ".tmp");
        }

        long offset = 0;
        // The existing temp file's length is the resume offset for the chunked path; the
        // single-request path below always starts at 0.
        if (outputFile.exists()) {
            offset = outputFile.length();
        }
        if (Long.parseLong(remoteSize) >= Long.parseLong(chunkSize)) {
            String result2 = null;
            long size = Long.parseLong(remoteSize);
            long sizeOfEach = Long.parseLong(chunkSize);
            while (offset < Long.parseLong(remoteSize) && !listener.isCancelled()) {
                // request data
                ChunkDownloader chunkDownloader = null;
                // Both branches pass the current offset and size "0" to a new ChunkDownloader for
                // this pass.
                if (size - offset < sizeOfEach) {
                    chunkDownloader = new ChunkDownloader(outputFile, FileTools.stripPrefixMarker(remotePath), String.valueOf(offset), String.valueOf(0),
                            "0", listener, size);
                    result2 = chunkDownloader.download(storageType);
                } else {
                    chunkDownloader = new ChunkDownloader(outputFile, FileTools.stripPrefixMarker(remotePath), String.valueOf(offset), String.valueOf(0), "0",
                            listener, size);
                    result2 = chunkDownloader.download(storageType);
                }

                // An empty reply is treated like null. Any status reply counts an error, reports
                // -1 with its own code, cancels, closes this pass's downloader and leaves the
                // loop.
                if (result2 == null || "".equals(result2)) {
                    Log.e("filetask", "result is null!");
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 5);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else if ("9997".equals(result2)) {
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 15);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else if ("9998".equals(result2)) {
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 25);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else if ("9999".equals(result2)) {
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 35);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else if ("-1".equals(result2)) {
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 45);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else if ("-2".equals(result2)) {
                    SessionState.taskService.incrementErrorCount();
                    listener.publishProgress((float) -1, (float) 55);
                    listener.cancel(true);
                    chunkDownloader.close();
                    break;
                } else {
                    // increase for each chunk
                    if (5 == storageType) {
                        // The reply is this step's byte count; for sync downloads it is also added
                        // to the synced total.
                        SessionState.taskService.addSyncedBytes(Integer.parseInt(result2));
                    }
                    // Example: if a step reports 204800 bytes of a 500000-byte file, progress
                    // reads 40.96.
                    offset += Long.parseLong(result2);
                    listener.publishProgress((float) (offset * 100) / size, (float) offset);
                    // compute the md5, and compare with remote's md5 if is is equal
                    if (offset == size) {
                        String remoteMd5 = computeRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                        if (remoteMd5 != null && remoteMd5.length() > 4) {
                            if (!remoteMd5.equals(Md5Util.computePathMd5(outputFile.getAbsolutePath()))) {
                                // reset progress bytes and delete the local file
                                if (5 == storageType) {
                                    SessionState.taskService.addSyncedBytes(0);
                                }
                                // On a mismatch, the temp file is deleted and the offset reset, so
                                // the loop downloads the whole file again unless cancelled.
                                FileTools.deleteFile(outputFile.getAbsolutePath());
                                offset = 0;
                            }
                        }
                    }
                }
                // Each pass closes its own downloader before the next one is built.
                chunkDownloader.close();
            }
        } else {
            // Files under 204800 bytes are fetched in one request from offset 0, with remoteSize
            // as the size.
            if (!listener.isCancelled()) {
                boolean retry = false;
                do {
                    retry = false;
                    ChunkDownloader chunkDownloader = new ChunkDownloader(outputFile, FileTools.stripPrefixMarker(remotePath), String.valueOf(0), String.valueOf(remoteSize),
                            "0", listener, Long.parseLong(remoteSize));
                    String result2 = chunkDownloader.download(storageType);
                    if ("0".equals(remoteSize)) {// size unknown: take the number of bytes actually transferred
                        remoteSize = String.valueOf(chunkDownloader.getReceivedBytes());
                    }
                    // These four status replies count an error and cancel without breaking. retry
                    // stays false, so the loop ends after the close at the bottom of the pass.
                    if (result2 == null) {
                        SessionState.taskService.incrementErrorCount();
                        listener.publishProgress((float) -1, (float) 5);
                        listener.cancel(true);
                    } else if ("9997".equals(result2)) {
                        SessionState.taskService.incrementErrorCount();
                        listener.publishProgress((float) -1, (float) 15);
                        listener.cancel(true);
                    } else if ("9998".equals(result2)) {
                        SessionState.taskService.incrementErrorCount();
                        listener.publishProgress((float) -1, (float) 25);
                        listener.cancel(true);
                    } else if ("9999".equals(result2)) {
                        SessionState.taskService.incrementErrorCount();
                        listener.publishProgress((float) -1, (float) 35);
                        listener.cancel(true);
                    } else {
                        // These two replies close and break at once.
                        if ("-1".equals(result2)) {
                            SessionState.taskService.incrementErrorCount();
                            listener.publishProgress((float) -1, (float) 45);
                            listener.cancel(true);
                            chunkDownloader.close();
                            break;
                        }
                        if ("-2".equals(result2)) {
                            SessionState.taskService.incrementErrorCount();
                            listener.publishProgress((float) -1, (float) 55);
                            listener.cancel(true);
                            chunkDownloader.close();
                            break;
                        }
                        // With a known size, progress jumps to 100 and the MD5 check runs. A
                        // mismatch deletes the file and sets retry, so a new downloader fetches it
                        // again.
                        if (!"0".equals(remoteSize)) {
                            listener.publishProgress(100.0f, Float.parseFloat(remoteSize));
                            String remoteMd5 = computeRemoteMd5(FileTools.stripPrefixMarker(remotePath));
                            if (remoteMd5 != null && remoteMd5.length() > 4) {
                                if (!remoteMd5.equals(Md5Util.computePathMd5(outputFile.getAbsolutePath()))) {
                                    // reset progress bytes and delete the local file
                                    if (5 == storageType) {
                                        SessionState.taskService.addSyncedBytes(0);
                                    }
                                    FileTools.deleteFile(outputFile.getAbsolutePath());
                                    retry = true;
                                }
                            }
                        } else if ("0".equals(remoteSize)) {
                            // nothing was transferred
                            chunkDownloader.close();
                            return;
                        }
                    }
                    chunkDownloader.close();
                } while (retry);
            }
        }
    }

}
