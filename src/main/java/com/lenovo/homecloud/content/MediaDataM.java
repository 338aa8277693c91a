package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media file metadata passed as a Parcel. MediaDataMCreator fills the fields directly, in
 * writeToParcel order.
 * Browsing and the players keep a media item in it as AndroidRenderer does: size is in bytes,
 * duration in ms, timeText the duration text or date, sourceType the source type (1 from the
 * box's SOAP) and menuBarOpen whether the item's menu bar is open in a list.
 */
public class MediaDataM implements Parcelable {
    
    String bookmark;
    String url;
    String metadata;
    String title;
    String thumbnailUrl;
    String timeText;
    String year;
    String artist;
    String album;
    String objectId;
    String objectType;
    String codec;
    String extension;
    long duration;
    long size;
    int rating;
    int width;
    int height;
    /**
     * menuBarOpen is an int flag. setMenuBarOpen stores 1 or 0, and isMenuBarOpen is true only
     * for exactly 1. Any other value read from a Parcel, such as 2, therefore reads as closed.
     */
    int menuBarOpen;
    /**
     * A new item starts with sourceType 0. All other numeric fields also start at 0 until set.
     */
    int sourceType = 0;
    String mimeType;
    
    public String getMetadata() {
        return metadata;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
    public void setMenuBarOpen(boolean flag){
        this.menuBarOpen = flag==true?1:0;
    }
    public String getBookmark() {
        return bookmark;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }
    public String getUrl() {
        return url;
    }
    public void setSourceType(int sourceType){
        this.sourceType = sourceType;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    public String getExtension() {
        return extension;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }
    public String getYear() {
        return year;
    }
    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
    public String getTimeText() {
        return timeText;
    }
    public String getArtist() {
        return artist;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public String getAlbum() {
        return album;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getObjectId() {
        return objectId;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public String getObjectType() {
        return objectType;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public long getDuration() {
        return duration;
    }
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    public long getSize() {
        return size;
    }
    public void setMimeType(String mimeType){this.mimeType = mimeType;}
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public boolean isMenuBarOpen() {
        return menuBarOpen==1;
    }
    public  int getSourceType(){return sourceType;}
    public String getMimeType() {return  mimeType;}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookmark);
        dest.writeString(url);
        dest.writeString(metadata);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(timeText);
        dest.writeString(year);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(objectId);
        dest.writeString(objectType);
        dest.writeString(codec);
        dest.writeString(extension);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(rating);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(menuBarOpen);
        dest.writeInt(sourceType);
        dest.writeString(mimeType);
    }
    
    public static final Parcelable.Creator CREATOR = new MediaDataMCreator();
}
