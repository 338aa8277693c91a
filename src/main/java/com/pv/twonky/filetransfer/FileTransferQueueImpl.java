/*
 * Keeps the process-wide queue of native file transfers. It adds transfers to the native queue and
 * keeps a Java handle for each one in a shared static list. It turns native queue events and
 * listings back into those handles by matching native ids. All of the state is static, so every
 * instance shares the tracked list, the listener set and the one-time native callback
 * registration. FileTransferQueueTransfer.close drops its own entry through remove. A listed id
 * that is not tracked comes back as the closed placeholder, and an event for an untracked id comes
 * back as a null transfer.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.nmc.tm_nmc_tansferQueueListener;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The per-process singleton queue of file transfers.
 * 
 * Listeners can be added to get callbacks for file transfer activity
 * across all file transfers.
 */
public class FileTransferQueueImpl implements FileTransferQueue {

    private static final String TAG = "FileTransferQueue";

    /**
     * Guards sTransfers. It is held whenever the list is read, changed or iterated, including
     * during the lookup inside the native event callback.
     */
    static final Object sLock = new Object();
    
    // Guarded by sLock
    static List sTransfers = new LinkedList();
    /**
     * Listeners added through addFileTransferQueueListener; each native event is passed on to them
     * through the set's proxy.
     */
    static ObserverSet sListeners = new ObserverSet(FileTransferQueueListener.class);
    
    /**
     * Set once the native callback is installed, so later calls only add to sListeners.
     */
    private static boolean sSetAsListener = false;
    
    /**
     * Used by a transfer that is closing; returns false if the transfer is not in the list.
     */
    static boolean remove(FileTransfer transfer) {
        synchronized (sLock) {
            return sTransfers.remove(transfer);
        }
    }

    public FileTransfer add(FileTransferType type, String sourceFilenameOrUri, 
                            Bookmark serverBookmark, String containerId, 
                            String destinationFilename, String title,
                            boolean overwrite) {
        tm_int32_class_j transferId = new tm_int32_class_j(-1);
        
        // Native codes are UPLOAD 1, DOWNLOAD 2 and NONE 0, the reverse of
        // FileTransferType.getFileTransferType.
        int nativeType = 0;
        switch(type) {
        case UPLOAD:
            nativeType = 1;
            break;
        case DOWNLOAD:
            nativeType = 2;
            break;
        case NONE:
            nativeType = 0;
            break;
        }
        
        FileTransferQueueTransfer transfer = null;
        // A null bookmark is passed on as null. A handle is created and tracked only on success,
        // so failure returns null, and later events carrying the new id can find the handle.
        boolean status = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_add_jni(nativeType, sourceFilenameOrUri,
                serverBookmark == null ? null : serverBookmark.toString(), containerId, destinationFilename, title, overwrite, null, transferId));
        if (status) {
            transfer = new FileTransferQueueTransfer(transferId.Value);        
        synchronized (sLock) {
        sTransfers.add(transfer);
        }
        }
        return transfer;
    }

    public void addFileTransferQueueListener(FileTransferQueueListener listener) {
        // The native callback is installed only when the first listener is added, and that one
        // callback serves every listener.
        if (!sSetAsListener) {
            // Init command library
            MediaControl.ioCtl(null);
            tm_nmc_file_transfer_queue_cp_j.setTansferQueueListener(new tm_nmc_tansferQueueListener() {
                public void onTransferQueueEvent(int nativeTransferId, int nativeTransferStatus,
                                                 int nativeErrorCode, long bytes) {    
                    
                    // Resolves the native id to its tracked handle while holding sLock, then
                    // notifies listeners after the lock is released. If the id is not tracked,
                    // listeners receive a null transfer.
                    FileTransferQueueTransfer transfer = null;
                    synchronized(sLock) {
                        for (Iterator i = sTransfers.iterator(); i.hasNext(); ) {
                            FileTransferQueueTransfer t = (FileTransferQueueTransfer)i.next();
                            if (t.mId == nativeTransferId) {
                                transfer = t;
                                break;
                            }
                        }
                    }
                    
                ((FileTransferQueueListener)sListeners.proxy()).onFileTransferQueueEvent(
                        transfer, 
                        FileTransferStatus.toStatusFromTransferQueue(nativeTransferStatus),
                        MediaControlResult.toResult(nativeErrorCode), 
                        bytes);
            }
        });
            sSetAsListener = true;
        }
        sListeners.add(listener);
    }

    public void cancelAll() {
        List transfers = null;
        synchronized (sLock) {
            // The loop runs over a copy while sLock is held.
            transfers = new ArrayList(sTransfers);
            for (Iterator i = transfers.iterator(); i.hasNext(); ) {
                FileTransfer transfer = (FileTransfer)i.next();
                transfer.cancel();
            }
        }
    }

    public void closeAll() {
        List transfers = null;
        synchronized (sLock) {
        // Iterates a copy because each close removes its transfer from sTransfers through remove,
        // which re-enters sLock on the same thread; changing the live list during the loop would
        // break the iterator.
        transfers = new ArrayList(sTransfers);
            for (Iterator i = transfers.iterator(); i.hasNext(); ) {
                FileTransfer transfer = (FileTransfer)i.next();
                transfer.close();
            }
        }
    }
    
    public int getCount() {
        tm_int32_class_j count = new tm_int32_class_j(-1);
        // The result of check is not used. The method returns whatever value count holds, and
        // count starts at -1, the documented failure value.
        MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_get_count_jni(count));
        return count.Value;
    }
    
    public FileTransfer[] list() {
        FileTransfer[] transfers = null;
    	tm_string_class_j list = new tm_string_class_j(null);        
    	boolean status = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_list_jni(list));
    	String queue = list.Value;

    	// Returns null when the native call fails or yields no string. An empty string yields an
    	// empty array.
    	if (status && queue != null) {
            List l = new ArrayList(10);
            final int len = queue.length();
            synchronized (sLock) {
                // Each run of digits is read as one transfer id and every other character is
                // skipped. For example, "3,12" gives ids 3 and 12 in that order. Each id becomes
                // its tracked handle or, if none matches, the closed placeholder.
                for (int a = 0; a < len;) {
                    if (Character.isDigit(queue.charAt(a))) {
                        int b = a + 1;
                        while (b < len && Character.isDigit(queue.charAt(b))) {
                            b++;
                        }
                        try {
                            int id = Integer.parseInt(queue.substring(a, b));
                            // find transfer
                            boolean found = false;
                            for (Iterator i = sTransfers.iterator(); i.hasNext(); ) {
                                FileTransferQueueTransfer t = (FileTransferQueueTransfer)i.next();
                                if (t.mId == id) {
                                    found = true;
                                    l.add(t);
                                }
                            }
                            if (!found) {
                                l.add(FileTransfers.getClosedFileTransfer());
                            }
                        } catch (NumberFormatException e) {
                            // A digit run too large for an int ends up here; it is logged and left
                            // out of the result.
                            Log.e(TAG, "Invalid transferID: " + queue.substring(a, b), e);
                        }
                        a = b;
                    } else {
                        a++;
                    }
        	    }
            }
            transfers = new FileTransfer[l.size()];
    		l.toArray(transfers);	            	
    	}
        return transfers;
    }
    
    public boolean move(int initialSlot, int finalSlot) {
        // The positions are passed to the native queue unchanged.
        return MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_move_jni(initialSlot, finalSlot));
    }
    
    public void removeAllFileTransferQueueListeners() {
        sListeners.clear();
    }

    public void removeFileTransferQueueListener(FileTransferQueueListener listener) {
        sListeners.remove(listener);
    }
}
