/*
 * Gives static access for starting transfers and reaching the transfer queue. Each accessor reads
 * the current trace mode from MediaControl and looks up a TraceMode wrapper around one shared
 * object: the FileTransfersImpl delegate, the queue or the closed placeholder. A wrapper is
 * created and cached the first time a mode is seen. When the trace mode changes, callers reach the
 * same underlying object through a different wrapper, so its state stays shared across modes.
 */
package com.pv.twonky.filetransfer;

import com.pv.twonky.filetransfer.impl.FileTransfersDelegate;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.TraceMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory for per-process singleton file transfer delegate.
 */
public class FileTransfers {
    
    private static final String TAG = "FileTransfers";
    
    private static FileTransfersImpl sDelegate = new FileTransfersImpl();
    /**
     * Caches delegate wrappers by trace mode; sFtqWrapped and sClosedTransfers do the same for the
     * queue and for the placeholder.
     */
    private static Map sWrapped = new EnumMap(TraceMode.class);
    private static FileTransferQueue sTransferQueue = new FileTransferQueueImpl();
    private static Map sFtqWrapped = new EnumMap(TraceMode.class);

    /**
     * FileTransfer returned for a transfer that is no longer known, e.g. closed.
     */
    private static final Map sClosedTransfers = new EnumMap(TraceMode.class);
    /**
     * Every method of this placeholder sets CONTEXT_CLOSED and fails. FileTransferQueueImpl.list
     * returns it for ids it does not track.
     */
    private static final FileTransfer sClosedTransfer = new FileTransfer() {

        public boolean cancel() {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }

        public boolean close() {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }

        public FileTransferState getState() {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return null;
        }

        public boolean restart() {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }
        
    };

    private static FileTransfersDelegate getDelegate() {
        // On a cache miss, the delegate is wrapped and stored for the current mode, so later calls
        // in the same mode reuse one wrapper.
        FileTransfersDelegate wrapped = (FileTransfersDelegate)sWrapped.get(MediaControl.getTraceMode());
        if (wrapped == null) {
            wrapped = (FileTransfersDelegate)TraceMode.wrap(sDelegate, "FileTransfers");
            sWrapped.put(MediaControl.getTraceMode(), wrapped);
        }
        return wrapped;
    }
    
    public static FileTransfer upload(Bookmark sourceServerBookmark, String sourceFilename,
                                      Bookmark destServerBookmark, String destFilename) {
        // The transfer factories all go through the wrapped delegate, so the factory call is
        // traced, and FileTransfersImpl wraps the transfer it returns as well.
        return getDelegate().upload(sourceServerBookmark, sourceFilename, destServerBookmark, destFilename);
    }

    /**
     * Download a file to the device.
     * 
     * @param serverBookmark The server this file is used by.<p></p>
     *
     * @return
     *   a handle to the {@link FileTransfer}.<br>
     *   NULL if the file transfer fails due to some error.
     */
    public static FileTransfer download(Bookmark serverBookmark, String sourceFilename, String targetDirectory) {
        return getDelegate().download(serverBookmark, sourceFilename, targetDirectory);
    }
    
    /**
     * DTCP copy from this bookmark to the other.
     */
    public static FileTransfer dtcpCopy(
            Bookmark srcServerBookmark, Bookmark dstServerBookmark) {
        return getDelegate().dtcpCopy(srcServerBookmark, dstServerBookmark);
    }
    
    /**
     * DTCP move from this bookmark to the other.
     */
    public static FileTransfer dtcpMove(
            Bookmark srcServerBookmark, Bookmark dstServerBookmark) {
        return getDelegate().dtcpMove(srcServerBookmark, dstServerBookmark);
    }

    static FileTransfer getClosedFileTransfer() {
        FileTransfer wrapped = (FileTransfer)sClosedTransfers.get(MediaControl.getTraceMode());
        if (wrapped == null) {
            wrapped = (FileTransfer)TraceMode.wrap(sClosedTransfer, "ClosedFileTransfer");
            sClosedTransfers.put(MediaControl.getTraceMode(), wrapped);
        }
        return wrapped;
    }

    public static FileTransferQueue getFileTransferQueue() {
        // Every caller reaches the one queue object, so tracked transfers and listeners are shared
        // whichever wrapper is used.
        FileTransferQueue wrapped = (FileTransferQueue)sFtqWrapped.get(MediaControl.getTraceMode());
        if (wrapped == null) {
            wrapped = (FileTransferQueue)TraceMode.wrap(sTransferQueue, "FileTransfers");
            sFtqWrapped.put(MediaControl.getTraceMode(), wrapped);
        }
        return wrapped;
    }
}
