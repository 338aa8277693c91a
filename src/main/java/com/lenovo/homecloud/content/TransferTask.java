package com.lenovo.homecloud.content;

/**
 * One media container (album, artist, folder) from browsing. The fields are neither volatile nor
 * synchronized. objectId comes from the box's SOAP and bookmark from a media server's browse;
 * sourceType is 1 for items from the box's SOAP, and showMenu marks the row whose menu bar is open.
 */
public class TransferTask {
    private String title;
    private String coverUrl;
    private String subtitle;
    private String objectId;
    /**
     * The childCount and sourceType setters accept any int, including negative values.
     */
    private int childCount;
    private String bookmark;
    /**
     * A new container starts with its menu closed and sourceType 0.
     */
    private boolean showMenu = false;
    private int sourceType = 0;
    
    public String getBookmark() {
        return bookmark;
    }
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }
    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }
    public String getTitle() {
        return title;
    }
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getChildCount() {
        return childCount;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getObjectId() {
        return objectId;
    }
    public int getSourceType() {
        return sourceType;
    }
    public boolean isShowMenu() {
        return showMenu;
    }
}
