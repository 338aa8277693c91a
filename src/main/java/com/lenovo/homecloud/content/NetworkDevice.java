/*
 * Holds one selectable row with path, file name, duration, size and media id, where checked tracks
 * the user's selection. Duration and size are kept as display text, so they must be parsed before
 * any arithmetic.
 */
package com.lenovo.homecloud.content;

/**
 * An audio file row in the upload list. New instances start unchecked.
 */
public class NetworkDevice {
    private String path;
    private boolean checked = false;
    private String fileName;
    private String duration;
    private String size;
    /**
     * mediaId stays 0 until setMediaId is called.
     */
    private long mediaId;
    
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * The flag is only stored. Gathering the selected rows is left to whoever walks the list and
     * reads isChecked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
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
    public long getMediaId() {
        return mediaId;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getSize() {
        return size;
    }
    public String getPath() {
        return path;
    }
}
