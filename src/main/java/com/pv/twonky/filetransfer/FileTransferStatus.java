/*
 * Maps native status codes to one enum through two separate tables, because DTCP operations and
 * the transfer queue number their states differently. For example, code 2 is COMPLETED for DTCP
 * but PAUSED for the queue. A code outside the table maps to null, not to a default.
 */
package com.pv.twonky.filetransfer;

public enum FileTransferStatus {
    PREPARING,
    ACTIVE,
    PAUSED,
    COMPLETED,
    CANCELED,
    FAILED,
    ;
    
    static FileTransferStatus toStatus(int nativeStatus) {
        FileTransferStatus fs = null;
        // maps a native DTCP operation status code
        switch (nativeStatus) {
            case 0: 
                fs = PREPARING;
                break;
            case 1: 
                fs = ACTIVE;
                break;
            case 2:
                fs = COMPLETED;
                break;
            case 3:
                fs = CANCELED;
                break;
            case 4:
                fs = FAILED;
                break;
        }
        return fs;
    }
    
    /**
     * PAUSED comes only from this table, and COMPLETED is 4 here. The -1 that extractInt returns
     * for a missing field gives null.
     */
    static FileTransferStatus toStatusFromTransferQueue(int nativeStatus) {
        FileTransferStatus fs = null;        
        // maps a native transfer queue status code
        switch (nativeStatus) {
            case 0:
                fs = PREPARING;
                break;
            case 1: 
                fs = ACTIVE;
                break;
            case 2:
                fs = PAUSED;
                break;
            case 3:
                fs = CANCELED;
                break;
            case 4:
                fs = COMPLETED;
                break;
            case 5:
                fs = FAILED;
                break;
        }
        return fs;
    }
}
