package com.lenovo.homecloud.content;

import android.graphics.Bitmap;

/**
 * List item holding a decoded Bitmap. The bitmap's pixel memory stays reachable for as long as
 * this item is.
 */
public class ThumbnailItem {
    private String title;
    private String subtitle;
    private String path;
    private Bitmap thumbnail;
    private long timestamp;
    /**
     * checked starts false.
     */
    private boolean checked = false;
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setTitle(String title) {
        this.title = title;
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
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getPath() {
        return path;
    }
}
