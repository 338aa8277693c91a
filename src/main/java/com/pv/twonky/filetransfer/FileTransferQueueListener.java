package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * Receives the events of the file transfer queue. transfer is null when no queued transfer has the
 * native id of the event.
 */
public interface FileTransferQueueListener {
	public void onFileTransferQueueEvent(FileTransfer transfer, FileTransferStatus status, MediaControlResult result, long bytes);
}
