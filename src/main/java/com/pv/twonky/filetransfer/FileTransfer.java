package com.pv.twonky.filetransfer;

import com.pv.util.DynamicProxy.ReportingInterface;

/**
 * Implementations reach callers wrapped by TraceMode.wrap and cast back to this interface, so
 * callers see only these four methods. getState may return null, so callers must check.
 */
@ReportingInterface
public interface FileTransfer {

    /**
     * Cancels this file transfer operation.
     * @return
     * true if the file transfer is canceled successfully.
     * false if the file transfer cancellation operation fails due to some reason; the
     * reason is set as the last media control result.
     */
    public boolean cancel();

    /**
     * Closes this file transfer and releases all resources used for it.
     * After a close, any attempt to use this object will be fruitless and the results of
     * such attempt are undefined.
     * @return
     * true if the file transfer is closed successfully.
     * false if the file transfer close operation fails due to some reason; the
     * reason is set as the last media control result.
     */
    public boolean close();
    
    /**
     * gets the current state of this file transfer 
     * @return
     * {@link FileTransferState} which contains the current state of this file transfer.
     * should return null if the state cannot be obtained due to an error; the error
     * is set as the last media control result.
     */
    public FileTransferState getState();

    /**
     * Re-starts a file transfer that is in paused state.
     * It can be used for file transfers surfaced by {@link FileTransferQueue}.
     * @return
     * true if the file transfer is successfully restarted.
     * false if the restart operation fails due to some reason; the reason is set as the last media control result.
     */
    public boolean restart();
}
