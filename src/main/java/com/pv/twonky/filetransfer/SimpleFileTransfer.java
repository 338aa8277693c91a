/*
 * Starts file transfers through native control-point calls and wraps the native transfer context
 * each one returns. The static download and upload factories pass an out-parameter holder to the
 * native call, and they build an instance only when MediaControlResult.check accepts the result.
 * On failure they return null. The instance keeps that context and passes it to the native cancel
 * and status calls, so those calls only work on an instance that a factory returned.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

/**
Instances of this class represent a single file transfer. The functionality of
this class is based on calls to the native Twonky methods.
*/
class SimpleFileTransfer implements FileTransfer {
    /**
     * Native transfer handle that the factory call writes out. It is set once in the constructor
     * and sent back with every native cancel and status request.
     */
    private int mContext;
    /**
     * Direction fixed at creation, because getState reports it from here rather than from the
     * native status.
     */
    private FileTransferType mType;
    static final String TAG = "SimpleFileTransfer";

    private SimpleFileTransfer(int fileTransferContext, FileTransferType type) {
        mContext = fileTransferContext;
        mType = type;
    }

    public static SimpleFileTransfer download(Bookmark localbm, String server,
            String path)
    {
        // Holder starting at 0 that the native call fills; its Value is read only after check
        // succeeds.
        tm_int32_class_j context = new tm_int32_class_j(0);
        boolean ret = MediaControlResult.check(
            tm_dms_cp_j.tm_dmscp_filetransfer_download_jni(
                context, localbm.toString(), server, path));
        if (ret) {
            return new SimpleFileTransfer(context.Value, FileTransferType.DOWNLOAD);
        }
        // Callers must handle null, which means the native start was rejected.
        return null;
    }

    public static SimpleFileTransfer upload(Bookmark localbm, String server,
            Bookmark rlocalbm, String rpath)
    {
        tm_int32_class_j context = new tm_int32_class_j(0);
        boolean ret = MediaControlResult.check(
            tm_dms_cp_j.tm_dmscp_filetransfer_upload_jni(
                context, localbm.toString(), server, rlocalbm.toString(),
                rpath));
        if (ret) {
            return new SimpleFileTransfer(context.Value, FileTransferType.UPLOAD);
        }
        return null;
    }

    @Override
    public boolean cancel() {
        boolean ret = MediaControlResult.check(
            tm_dms_cp_j.tm_dmscp_filetransfer_cancel_jni(mContext));
        return ret;
    }

    @Override
    public boolean close() {
        return true;
    }

    @Override
    public FileTransferState getState() {
        tm_int32_class_j flags = new tm_int32_class_j(0);
        tm_int64_class_j completed = new tm_int64_class_j(0L);
        tm_int64_class_j total = new tm_int64_class_j(0L);
        tm_int32_class_j status = new tm_int32_class_j(0);
        // Each holder receives one field of the native status, for example completed 40 of total
        // 100.
        tm_string_class_j filename = new tm_string_class_j(null);
        tm_string_class_j localbm = new tm_string_class_j(null);

        boolean ret = MediaControlResult.check(
            tm_dms_cp_j.tm_dmscp_filetransfer_status_jni(mContext, flags,
                completed, total, status, filename, localbm));
        if (ret) {
            // The local bookmark string becomes a Bookmark, or null, through toBookmarkOrNull, and
            // the mode is always reported as UNKNOWN.
            FileTransferState state = new FileTransferState(completed.Value,
                total.Value, FileTransferStatus.toStatus(status.Value), 
                filename.Value, Bookmark.toBookmarkOrNull(localbm.Value),
                FileTransferMode.UNKNOWN, mType);
            return state;
        }
        return null;
    }

    @Override
    public boolean restart() {
        return false;
    }

    @Override
    public String toString() {
        // A context of 5 yields "SimpleFileTransfer_5".
        return this.getClass().getSimpleName() + "_" + mContext;
    }
}
