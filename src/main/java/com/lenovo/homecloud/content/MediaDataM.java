package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media file metadata passed as a Parcel. MediaDataMCreator fills the fields directly, in
 * writeToParcel order.
 * Browsing and the players keep a media item in it as AndroidRenderer does: artist is the title,
 * mimeType the artist, dateAdded the album, album the thumbnail URL, remoteUrl the mime type,
 * fileName the URL, filePath the bookmark, thumbnailPath the object id, dateModified the size in
 * bytes, size the duration in ms, genre the duration text or date, location the extension,
 * playCount the source type (1 from the box's SOAP) and favorite the check.
 */
public class MediaDataM implements Parcelable {
    
    String filePath;
    String fileName;
    String title;
    String artist;
    String album;
    String genre;
    String year;
    String mimeType;
    String dateAdded;
    String thumbnailPath;
    String resolution;
    String codec;
    String location;
    long size;
    long dateModified;
    int rating;
    int width;
    int height;
    /**
     * favorite is an int flag. setFavorite stores 1 or 0, and isFavorite is true only for exactly
     * 1. Any other value read from a Parcel, such as 2, therefore reads as not favorite.
     */
    int favorite;
    /**
     * A new item starts with playCount 0. All other numeric fields also start at 0 until set.
     */
    int playCount = 0;
    String remoteUrl;
    
    public String getTitle() {
        return title;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setFavorite(boolean flag){
        this.favorite = flag==true?1:0;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public String getFileName() {
        return fileName;
    }
    public void setPlayCount(int playCount){
        this.playCount = playCount;
    }
    public void setFileName(String filename) {
        this.fileName = filename;
    }
    public String getArtist() {
        return artist;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getAlbum() {
        return album;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getYear() {
        return year;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public String getGenre() {
        return genre;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public String getDateAdded() {
        return dateAdded;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public String getThumbnailPath() {
        return thumbnailPath;
    }
    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }
    public String getResolution() {
        return resolution;
    }
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
    public long getSize() {
        return size;
    }
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    public long getDateModified() {
        return dateModified;
    }
    public void setRemoteUrl(String url){this.remoteUrl = url;}
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public boolean isFavorite() {
        return favorite==1;
    }
    public  int getPlayCount(){return playCount;}
    public String getRemoteUrl() {return  remoteUrl;}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(year);
        dest.writeString(mimeType);
        dest.writeString(dateAdded);
        dest.writeString(thumbnailPath);
        dest.writeString(resolution);
        dest.writeString(codec);
        dest.writeString(location);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeInt(rating);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(favorite);
        dest.writeInt(playCount);
        dest.writeString(remoteUrl);
    }
    
    public static final Parcelable.Creator CREATOR = new MediaDataMCreator();
}
