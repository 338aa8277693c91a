package com.lenovo.homecloud.content;

import android.graphics.Bitmap;

/**
 * A local video row in the upload list. thumbnail holds a Bitmap in memory, and size is kept as a
 * string.
 */
public class AlbumItem {
    private String fileName;
    private String path;
    private Bitmap thumbnail;
    private String duration;
    /**
     * checked and mediaId start at false and 0.
     */
    private boolean checked;
    private long mediaId;
    private String size;
    
    public String getFileName() {
        return fileName;
    }
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public void setSize(String size) {
        this.size = size;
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
    public String getSize() {
        return size;
    }
    public String getPath() {
        return path;
    }
}
