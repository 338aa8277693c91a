/*
 * Maps native transfer-mode codes: 1 is CLEARTEXT, 2 is ENCRYPTED, and any other value, including
 * the -1 that extractInt returns for a missing field, is UNKNOWN.
 */
package com.pv.twonky.filetransfer;

public enum FileTransferMode {
    UNKNOWN,
    CLEARTEXT,
    ENCRYPTED,
    ;
    
    static FileTransferMode getFileTransferMode(int value) {
        FileTransferMode fileTransferMode;
        switch (value) {
            case 1: 
                fileTransferMode = CLEARTEXT;
                break;
            case 2:
                fileTransferMode = ENCRYPTED;
                break;
            default:
                fileTransferMode = UNKNOWN;
                break;
        }
        return fileTransferMode;
    }
}
