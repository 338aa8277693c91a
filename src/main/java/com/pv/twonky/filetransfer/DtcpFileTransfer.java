/*
 * Runs a DTCP copy or move between two bookmarks as one native operation behind the FileTransfer
 * interface. A static factory starts the native operation, and only when that succeeds does it
 * wrap the returned native context number in an instance. Cancel, close and getState all hand that
 * context back to the native layer, and close releases it. Progress comes back as two byte counts
 * plus a DTCP status code.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;

/**
 * DTCP copy and move from one bookmark to another.
 */
class DtcpFileTransfer implements FileTransfer {
    static final String TAG = "DtcpFileTransfer";
    
    /**
     * Native handle of the operation; it is set once by the factory and passed to every native
     * call.
     */
    private int mContext;
    
    private DtcpFileTransfer(int context) {
        mContext = context;
    }

    public static DtcpFileTransfer copy(Bookmark sourceBookmark, Bookmark destinationBookmark) {
        return startOperation(0, sourceBookmark, destinationBookmark);
    }
    
    public static DtcpFileTransfer move(Bookmark sourceBookmark, Bookmark destinationBookmark) {
        return startOperation(1, sourceBookmark, destinationBookmark);
    }
    
    /**
     * op is 0 for copy and 1 for move. The context holder starts at -1 and is read only after a
     * successful start, so a failed start returns null rather than an instance holding -1.
     */
    private static DtcpFileTransfer startOperation(int op, Bookmark sourceBookmark, Bookmark destinationBookmark) {
        tm_int32_class_j context = new tm_int32_class_j(-1);
        if (!MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_start_jni(
                                          op, sourceBookmark.toString(), destinationBookmark.toString(), context))) {
            return null;
        }
        return new DtcpFileTransfer(context.Value);
    }
    
    public boolean cancel() {
        return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_stop_jni(mContext));
    }
    
    public boolean close() {
        return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_release(mContext));
    }
    
    public FileTransferState getState() {
        tm_int64_class_j bytesTransferred = new tm_int64_class_j(0L);
        tm_int64_class_j totalBytes = new tm_int64_class_j(0L);
        tm_int32_class_j status = new tm_int32_class_j(0);
        if (!MediaControlResult.check(tm_dms_cp_j.
                                      tm_dmscp_dtcp_operation_getstatus_jni(mContext, bytesTransferred, totalBytes, status))) {
            return null;
        }
        // The status code goes through the DTCP table (toStatus). The native status call reports
        // no mode or type, so mode is fixed to ENCRYPTED and type to NONE.
        return new FileTransferState(totalBytes.Value, bytesTransferred.Value, FileTransferStatus.toStatus(status.Value),
            FileTransferMode.ENCRYPTED, FileTransferType.NONE);
    }
    
    /**
     * Makes no native call and returns false.
     */
    public boolean restart() {
        return false;
    }
    
    @Override
    public String toString() {
        // Appends the native context so that two operations print differently.
        return getClass().getSimpleName() + "_" + mContext;
    }
}
