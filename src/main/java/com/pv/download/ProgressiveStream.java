/*
 * Reads a download's file while it may still be growing, through one RandomAccessFile guarded by a
 * ReentrantLock. Reads and skips are capped at the bytes already written past the current pointer.
 * End of stream is latched when a read returns -1 or the pointer reaches the known content length.
 * When the download finishes, switchToCompletedFile reopens the completed file at the same offset.
 * close reports the stream back to its item through streamClosed, and lockStream/unlockStream let
 * a caller hold the same lock across several calls.
 */
package com.pv.download;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class ProgressiveStream {
    
    private final static String TAG = "ProgressiveStream";
    
    /**
     * Reentrant because read and seek call available while they already hold it.
     */
    private ReentrantLock lock;
    private RandomAccessFile raf;
    /**
     * Expected total size, or -1 when unknown. Only a known value can end the stream before read
     * returns -1.
     */
    private long length;
    private boolean closed;
    private boolean eof;
    private File file;
    /**
     * Set while reading the partial file, and cleared by switchToCompletedFile. isComplete reports
     * the inverse.
     */
    private boolean partial;
    private AnyDownloadItem item;
    
    public ProgressiveStream(AnyDownloadItem item, File file, boolean partial) throws FileNotFoundException {
        lock = new ReentrantLock();
        this.item = item;
        this.file = file;
        this.partial = partial;
        length = item.getContentSize();
        // An item content size of 0 is treated as unknown, so end of stream then waits for read to
        // return -1.
        if(length == 0) {
            // length not known
            length = -1;
        }
        init();
    }
    
    private void init() throws FileNotFoundException {
        raf = new RandomAccessFile(file, "r");
    }
    
    /**
     * Counts from the pointer to the file's current end, not to the expected length, so the value
     * grows while the download keeps writing.
     */
    public long available() throws IOException {
        lock.lock();
        try {
            if(closed) throw new IOException("stream is closed");
            long contentSize = raf.length();
            long pos = raf.getFilePointer();
            return(contentSize - pos);
        }
        finally {
            lock.unlock();
        }
    }
    
    public void close() {
        lock.lock();
        try {
            closed = true;
            if(raf != null) {
                try {
                    raf.close();
                }
                catch(IOException ex) {
                }
                raf = null;
            }
            // The item is notified even when the file was already closed or closing it failed.
            item.streamClosed(this);
        }
        finally {
            lock.unlock();
        }
    }

    public boolean didFail() {
        // A closed stream, or any download state other than DOWNLOADING or COMPLETED, counts as
        // failed.
        if(closed) return true;
        int downloadState = item.getDownloadState();
        if(downloadState != AnyDownloadItem.DOWNLOADING && downloadState != AnyDownloadItem.COMPLETED) {
            return true;
        }
        return false;
    }
    
    public boolean eof() {
        return eof || closed;
    }

    public AnyDownloadItem getItem() {
        return item;
    }

    public boolean isComplete() {
        return(!partial);
    }

    public boolean isPaused() {
        return item.isPaused();
    }

    public long length() {
        return(length);
    }

    public void lockStream() {
        lock.lock();
    }

    public long position() throws IOException {
        lock.lock();
        try {
            if(closed) throw new IOException("stream is closed");
            return(raf.getFilePointer());
        }
        finally {
            lock.unlock();
        }
    }
    
    public int read(byte buffer[], int start, int length) throws IOException {
        int result = -1;
        // A zero-length request returns 0 even after end of stream. Otherwise, once eof is
        // latched, every read returns -1 without touching the file.
        if(length == 0) {
            result = 0;
        }
        else if(!eof) {
            lock.lock();
            try {
                if(closed) throw new IOException("stream is closed");
                long available = available();
                // The request is clamped to what is on disk, so asking for 4096 with 100 available
                // reads 100. With 0 available, RandomAccessFile reads 0 bytes and returns 0 rather
                // than -1, so a caller sees "nothing yet" while the file grows.
                if(length > available) {
                    length = (int)available;
                }
                result = raf.read(buffer, start, length);
                // For example, with a length of 5000 and the pointer reaching 5000, eof is set at
                // once. With an unknown length (-1), only a -1 from read sets it.
                if(result == -1 || 
                        (this.length != -1 && this.length == raf.getFilePointer())) {
                    Log.v(TAG, "EOF");
                    eof = true;
                }
            }
            finally {
                lock.unlock();
            }
        }
        
        return(result);
    }

    /**
     * A forward relative skip only, clamped to the bytes available. The return value is the number
     * of bytes actually skipped, and 0 when offset is 0.
     */
    public int seek(int offset) throws IOException {
        if(offset < 0) {
            throw new IOException("negative seek not supported");
        }
        int result = 0;
        if(offset != 0) {
            lock.lock();
            try {
                if(closed) throw new IOException("stream is closed");
                long available = available();
                if(offset > available) {
                    offset = (int)available;
                }
                result = raf.skipBytes(offset);
            }
            finally {
                lock.unlock();
            }
        }
        return(result);
    }
    
    public void switchToCompletedFile(File completedFile, long completedFileLength) {
        if(!closed) {
            Log.v(TAG, "switching to completed file (size=" + completedFileLength + ")");
            try {
                // The position is captured before the old file is closed so that reading resumes
                // at the same byte in the completed file.
                long pos = raf.getFilePointer();
                partial = false;
                file = completedFile;
                length = completedFileLength;
                raf.close();
                raf = null;
                init();
                raf.seek(pos);
                if(!eof) {
                    // Recomputed only when not already latched. For example, pos 5000 with a
                    // completed length of 5000 marks end of stream immediately.
                    eof = (pos == length);
                    if(eof) {
                        Log.v(TAG, "EOF");
                    }
                }
            }
            catch(IOException ex) {
                // Any I/O failure while reopening closes the stream, which also notifies the item.
                close();
            }
        }
    }

    public void unlockStream() {
        lock.unlock();
    }
    
}
