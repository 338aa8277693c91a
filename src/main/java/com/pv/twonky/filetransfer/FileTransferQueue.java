package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.DynamicProxy.ReportingInterface;

/**
 * Obtained from FileTransfers.getFileTransferQueue, wrapped per trace mode. The implementation
 * keeps its transfer list and listeners in static fields, so every instance works on one
 * process-wide queue. An added transfer stays queued until restart is called on it.
 */
@ReportingInterface
public interface FileTransferQueue {

    /**
     * Adds a file transfer to the queue.<br>Adding a file transfer to the queue does not start the transfer.
     * Use {@link FileTransfer#restart} method on {@link FileTransfer} to start the transfer.
     * @param transferType type of file transfer. Use {@link FileTransferType}.<p></p>
     * @param filenameOrUrl file name with absolute path for UPLOAD and a http/https URL for DOWNLOAD <p></p>
     * @param bookmark Bookmark of the server.<p></p>
     * @param containerId Id of the container where the file should be uploaded
     *  on the server<p></p>
     * @param filename Name of the file to save uploaded file as on the server<p></p>
     * @param overwrite Overwrite existing file with the same filename on Server<p></p>
     * 
     * @return
     *   a handle to the {@link FileTransfer} on the queue.<br>
     *   NULL if the addition of the file transfer fails due to some error.
     */
    public FileTransfer add(FileTransferType transferType, String filenameOrUrl, 
            Bookmark bookmark, String containerId, String filename, String title, 
            boolean overwrite);

    /**
     * Listens to changes in status and progress of filetransfers in the queue
     */
    public void addFileTransferQueueListener(FileTransferQueueListener listener);

    /**
     * cancels all transfers in the current queue
     */
    public void cancelAll();

    /**
     * closes all  transfers in the current queue and frees the memory associated with them.
     */
    public void closeAll();
    
    /**
     * Gets the current number of filetransfers on the queue.
     * @return
     *   -1 if the fetch fails due to some error. <br>
     *    Otherwise the current number of transfers.
     */
    public int getCount();

    /**
     * Lists all the file transfers in this queue.<br>
     * this method gets the list of all file transfers on this queue from the server.
     * @return
     *   NULL if retrieving the list has failed. <br>
     *   an empty array if there are no file transfers on the queue.<br>
     *   list of {@link FileTransfer} 
     */
    public FileTransfer[] list();
    
    /**
     * moves a transfer at initialId to finalId position in the queue
     * @param initialId initial position of the transfer
     * @param finalId final position of the transfer
     * @return 
     * true if the transfer is moved to final position successfully.<br>
     * false otherwise; the reason is set as the last media control result.
     */
    public boolean move(int initialId, int finalId);
    
    /**
     * Stop listening to changes to progress of filetransfers in the queue
     */
    public void removeAllFileTransferQueueListeners();
    
    /**
     * Stops callbacks to this one listener; other listeners stay registered.
     */
    public void removeFileTransferQueueListener(FileTransferQueueListener listener);
}
