package com.lenovo.homecloud.content;

/**
 * One picture category or album from browsing. The setters do no validation. bookmark comes from
 * a media server's browse and objectId from the box's SOAP; index is the server index of the entry
 * or of its group.
 */
public class DeviceInfo {
    private String objectId;
    private String bookmark;
    private String coverUrl;
    private String title;
    /**
     * childCount and index start at 0 and accept any int.
     */
    private int childCount;
    private int index;
    
    public String getBookmark() {
        return bookmark;
    }
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getChildCount() {
        return childCount;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getObjectId() {
        return objectId;
    }
}
