/*
 * Stands for one entry of the native transfer queue, identified by its native id, and forwards
 * cancel, restart, close and state queries to that queue. Once the handle is closed, every method
 * sets CONTEXT_CLOSED as the last result and returns false or null without calling the native
 * layer. The native state arrives as text made of keyed lines, and the extract helpers read it one
 * field at a time into a FileTransferState.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.TextUtils;

class FileTransferQueueTransfer implements FileTransfer {

    private static final String TAG = "FileTransferQueueTransfer";

    /**
     * Package-visible so that FileTransferQueueImpl can match events and listings to this handle.
     */
    int mId;
    private boolean mClosed;

/**
 * Finds the first occurrence of key, skips the key and one more character, then parses up to the
 * next newline or the end of the text. For example, with "Transfer Type" (13 characters) at index
 * 0, parsing starts at index 14. Returns -1 when the key is missing or the text is not a number.
 */
private static int extractInt(String info, String key) {
    int res = -1;
    int index = info.indexOf(key);
    if (index >= 0) {
        index += key.length() + 1;
        // for trailing \n
        int lineEnd = info.indexOf("\n", index);
        // lineEnd < index also covers indexOf returning -1 when the value sits on the last line.
        String intstr = info.substring(index, lineEnd < index ? info.length() : lineEnd);
        try {
            res = Integer.parseInt(intstr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid " + key + ": " + intstr);
        }
    }
    return res;
}

/**
 * Uses the same positions as extractInt but parses a long, with -1 when the key is missing or the
 * value is invalid.
 */
private static long extractLong(String info, String key) {
    long res = -1;
    int index = info.indexOf(key);
    if (index >= 0) {
        index += key.length() + 1;
        // for trailing \n
        int lineEnd = info.indexOf("\n", index);
        String intstr = info.substring(index, lineEnd < index ? info.length() : lineEnd);
        try {
            res = Long.parseLong(intstr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid " + key + ": " + intstr, e);
        }
    }
    return res;
}

/**
 * Uses the same positions but returns the raw text, or null when the key is missing or the value
 * is empty.
 */
private static String extractString(String info, String key) {
    String res = null;
    int index = info.indexOf(key);
    if (index >= 0) {
        index += key.length() + 1;
        // for trailing \n
        int lineEnd = info.indexOf("\n", index);
        if (lineEnd < 0) {
            lineEnd = info.length();
        }
        if (lineEnd > index) {
            res = info.substring(index, lineEnd);
        }
    }
    return res;
}

    
    FileTransferQueueTransfer(int id) {
        mId = id;
    }

    public boolean cancel() {
        if (mClosed) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }
        tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_cancel_jni(mId);
        // Result is ignored
    	MediaControlResult.clearLastResult();
    	return(true);	
    }

    public boolean close() {
        if (mClosed) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }
        // The handle is marked closed and dropped from the tracked list before the native remove,
        // so it stays closed even if that remove fails.
        mClosed = true;

        FileTransferQueueImpl.remove(this);
        return MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_remove_jni(mId));
    }

    public FileTransferState getState() {
        FileTransferState result = null;
        if (mClosed) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return result;
        }
        tm_string_class_j info = new tm_string_class_j(null);
        boolean status = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_info_jni(mId, info));
        // A failed call, or an info text that is null or empty, yields a null state.
        if (status && !TextUtils.isEmpty(info.Value)) {

            FileTransferMode mode;
            FileTransferType type;
            long numBytes, totalBytes;
            String fileName;
            Bookmark serverBookmark;
            String title;
            String protocolinfo;
            String metaData;
            FileTransferStatus transferStatus;
            
            // A missing field reads as -1, which gives UNKNOWN mode, NONE type, -1 bytes and a
            // null status.
            mode = FileTransferMode.getFileTransferMode(extractInt(info.Value, "Transfer Mode"));
            type = FileTransferType.getFileTransferType(extractInt(info.Value, "Transfer Type"));
            numBytes = extractLong(info.Value, "Transfer Bytes");
            // No total byte count is reported
            totalBytes = 0;
            fileName = extractString(info.Value, "Transfer Filename");
            serverBookmark = Bookmark.toBookmarkOrNull(extractString(info.Value, "Transfer Bookmark"));
            title = extractString(info.Value, "Transfer Title");
            protocolinfo = extractString(info.Value, "Transfer ProtocolInfo");
            metaData = extractString(info.Value, "Transfer Metadata");
            transferStatus = FileTransferStatus.toStatusFromTransferQueue(extractInt(info.Value, "Transfer State"));
            
            result = new FileTransferState(totalBytes, numBytes, transferStatus, protocolinfo, serverBookmark, mode, type, fileName, title, metaData);
        }
        return result;
    }

    public boolean restart() {
        if (mClosed) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }
        return MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_start_jni(mId));
    }
}
