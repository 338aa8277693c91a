/*
 * Declares the operations that a FileTransfers implementation provides: download, upload, DTCP
 * copy and DTCP move, each returning a FileTransfer. The annotation gives DynamicProxy the name
 * "FileTransfers" for reporting calls made through this interface.
 */
package com.pv.twonky.filetransfer.impl;

import com.pv.twonky.filetransfer.FileTransfer;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.DynamicProxy;

/**
 * Interface for the delegate implementing the FileTransfers operations.
 */
@DynamicProxy.ReportingInterface(name = "FileTransfers")
public interface FileTransfersDelegate {

    public FileTransfer download(Bookmark localDestinationBookmark, String server, String path);

    public FileTransfer dtcpCopy(Bookmark source, Bookmark destination);

    public FileTransfer dtcpMove(Bookmark source, Bookmark destination);

    public FileTransfer upload(Bookmark localSourceBookmark, String server, Bookmark remoteDestinationBookmark,
            String remoteDestinationPath);
}
