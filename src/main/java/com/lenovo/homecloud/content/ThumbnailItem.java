/*
 * Holds one selectable media row: file name, path, size as text, a media id that stays 0 until
 * set, an in-memory Bitmap thumbnail, and a checked flag that starts false.
 */
package com.lenovo.homecloud.content;

import android.graphics.Bitmap;

public class ThumbnailItem {
    private String size;
    private String path;
    private String fileName;
    private Bitmap thumbnail;
    private long mediaId;
    private boolean checked = false;
    
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }
    /**
     * The Bitmap is kept by reference, so each item that holds one keeps that image in memory
     * until the item is dropped or the thumbnail is replaced.
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public boolean isChecked() {
        return checked;
    }
    public Bitmap getThumbnail() {
        return thumbnail;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public long getMediaId() {
        return mediaId;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getSize() {
        return size;
    }
    public String getPath() {
        return path;
    }
    public String getFileName() {
        return fileName;
    }
}
