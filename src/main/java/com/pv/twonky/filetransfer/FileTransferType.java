/*
 * Maps native transfer-type codes: 1 is UPLOAD, 2 is DOWNLOAD and anything else is NONE.
 * FileTransferQueueImpl.add uses the same codes in reverse.
 */
package com.pv.twonky.filetransfer;

public enum FileTransferType {
    NONE,
    UPLOAD,
    DOWNLOAD,
    ;

    static FileTransferType getFileTransferType(int value) {
        FileTransferType transferType;
        switch (value) {
            case 1: 
                transferType = UPLOAD;
                break;
            case 2:
                transferType = DOWNLOAD;
                break;
            default:
                transferType = NONE;
                break;
        }
        return transferType;
    }
}
