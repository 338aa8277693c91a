/*
 * Holds an unchangeable snapshot of one transfer's progress and attributes, built by the transfer
 * classes from native results. The shorter constructors chain to the full one and set every field
 * they do not take to null. The DTCP transfer uses the five-argument form, so its info, bookmark,
 * filename, title and metadata are null. Queue transfers pass all ten values.
 */
package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.Bookmark;

public class FileTransferState {
    /**
     * The total size; queue transfers always set it to 0.
     */
    public final long totalBytes;
    public final long bytesTransferred;
    public final FileTransferStatus transferStatus;
    /**
     * Holds the protocol info text for queue transfers.
     */
    public final String transferInfo;
    public final Bookmark bookmark;
    public final FileTransferMode transferMode;
    public final FileTransferType transferType;
    public final String filename;
    public final String title;
    public final String metadata;

    FileTransferState(long totalBytes, long bytesTransferred, FileTransferStatus transferStatus, 
            FileTransferMode transferMode, FileTransferType transferType) {
        this(totalBytes, bytesTransferred, transferStatus, null, null, transferMode, transferType);
    }
    
        FileTransferState(long totalBytes, long bytesTransferred, FileTransferStatus transferStatus, 
            String transferInfo, Bookmark bookmark, FileTransferMode transferMode,
            FileTransferType transferType) {
            this(totalBytes, bytesTransferred, transferStatus, transferInfo, bookmark, transferMode,
                transferType, null, null, null);
    }
    
    FileTransferState(long totalBytes, long bytesTransferred, FileTransferStatus transferStatus, 
            String transferInfo, Bookmark bookmark, FileTransferMode transferMode,
            FileTransferType transferType, String filename, String title, String metadata) {
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
        this.transferStatus = transferStatus;
        this.transferInfo = transferInfo;
        this.bookmark = bookmark;
        this.transferMode = transferMode;
        this.transferType = transferType;
        this.filename = filename;
        this.title = title;
        this.metadata = metadata;
        }

    
}
