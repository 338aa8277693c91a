package com.pv.twonky.filetransfer;

import com.pv.twonky.filetransfer.impl.FileTransfersDelegate;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.TraceMode;

/**
 * Creates transfers for the FileTransfers facade by calling the static factories of
 * SimpleFileTransfer and DtcpFileTransfer. It wraps each result with TraceMode under the name of
 * the class that created it.
 */
class FileTransfersImpl implements FileTransfersDelegate {

    public FileTransfer download(Bookmark serverBookmark, 
                                 String sourceFilename, 
                                 String targetDirectory) {
        return (FileTransfer) TraceMode.wrap(
            SimpleFileTransfer.download(serverBookmark, sourceFilename, targetDirectory), "SimpleFileTransfer");
    }

    public FileTransfer dtcpCopy(Bookmark srcServerBookmark, Bookmark dstServerBookmark) {
        // DtcpFileTransfer.copy returns null when the native start fails, and that null is handed
        // to TraceMode.wrap as it is; dtcpMove does the same for move.
        return (FileTransfer) TraceMode.wrap(DtcpFileTransfer.copy(srcServerBookmark, dstServerBookmark), "DtcpFileTransfer");
    }

    public FileTransfer dtcpMove(Bookmark srcServerBookmark, Bookmark dstServerBookmark) {
        return (FileTransfer) TraceMode.wrap(DtcpFileTransfer.move(srcServerBookmark, dstServerBookmark), "DtcpFileTransfer");
    }

    public FileTransfer upload(Bookmark sourceServerBookmark, String sourceFilename,
                               Bookmark destServerBookmark, String destFilename) {
        return (FileTransfer) TraceMode.wrap(
            SimpleFileTransfer.upload(sourceServerBookmark, sourceFilename, destServerBookmark, destFilename), "SimpleFileTransfer");
    }
}
