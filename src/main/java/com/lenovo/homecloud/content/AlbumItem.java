package com.lenovo.homecloud.content;

import android.graphics.Bitmap;

/**
 * Album tile. cover holds a Bitmap in memory, and artworkUrl is kept as a separate string.
 */
public class AlbumItem {
    private String name;
    private String subtitle;
    private Bitmap cover;
    private String key;
    /**
     * selected and itemCount start at false and 0.
     */
    private boolean selected;
    private long itemCount;
    private String artworkUrl;
    
    public String getName() {
        return name;
    }
    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }
    public void setCover(Bitmap cover) {
        this.cover = cover;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }
    public boolean isSelected() {
        return selected;
    }
    public Bitmap getCover() {
        return cover;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public long getItemCount() {
        return itemCount;
    }
    public String getArtworkUrl() {
        return artworkUrl;
    }
    public String getSubtitle() {
        return subtitle;
    }
}
