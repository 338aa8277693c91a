/*
 * Describes one row in a file list: name, size and time text, an icon drawable, an optional
 * java.io.File, and strings for mask, thumbnail URL, MIME type, path, length and permission. Two
 * UI flags, showMenu and selected, track whether the row's menu is open and whether the row is
 * selected. Callers fill the row through the setters and read it back. Nothing here parses or
 * checks the values, so any of the strings may be null.
 */
package com.lenovo.homecloud.content;

import android.graphics.drawable.Drawable;

import java.io.File;

public class FileListItem {
    private boolean folder;
    private String fileName;
    /**
     * fileSize, fileTime and fileLength are held as text, so the caller decides the format and
     * units. Setting one of them does not change the others.
     */
    private String fileSize;
    private String fileTime;
    private Drawable logoDrawable;
    /**
     * Both UI flags start false, so a new row appears closed and unselected.
     */
    private boolean showMenu = false;
    private boolean selected = false;
    /**
     * file stays null for rows built without a local File, and getFile then returns null.
     */
    private File file;
    private String modifiedTime;
    private String mask;    
    private String thumbUrl;
    private String mimeType;
    private String path;
    private String fileLength;
    private String permission;
    
    public String getThumbUrl() {
        return thumbUrl;
    }
    public void setLogoDrawable(Drawable logoDrawable) {
        this.logoDrawable = logoDrawable;
    }
    public void setFile(File file) {
        this.file = file;
    }
    public void setPermission(String permission) {
        this.permission = permission;
    }
    public void setFolder(boolean isFolder) {
        this.folder = isFolder;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setThumbUrl(String thumburl) {
        this.thumbUrl = thumburl;
    }
    public void setShowMenu(boolean isShowMenu) {
        this.showMenu = isShowMenu;
    }
    public void setMimeType(String mimetype) {
        this.mimeType = mimetype;
    }
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
    public boolean isFolder() {
        return folder;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFileSize() {
        return fileSize;
    }
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }
    public boolean isShowMenu() {
        return showMenu;
    }
    public void setModifiedTime(String mTime) {
        this.modifiedTime = mTime;
    }
    public boolean isSelected() {
        return selected;
    }
    public String getFileTime() {
        return fileTime;
    }
    public void setMask(String mask){
    	this.mask = mask;
    }
    public Drawable getLogoDrawable() {
        return logoDrawable;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public File getFile() {
        return file;
    }
    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }
    public String getModifiedTime() {
        return modifiedTime;
    }
    public String getMask(){
    	return mask;
    }
    public String getPath() {
        return path;
    }
    public String getFileLength() {
        return fileLength;
    }
	/**
	 * Prints every field with a label, showing nulls as "null", so a whole row can be logged on
	 * one line.
	 */
	@Override
	public String toString() {
		return "FileListAdatperData [fileLength=" + fileLength + ", isFolder="
				+ folder + ", fileName=" + fileName + ", fileSize=" + fileSize
				+ ", fileTime=" + fileTime + ", logoDrawable=" + logoDrawable
				+ ", isShowMenu=" + showMenu + ", isSelected=" + selected
				+ ", file=" + file + ", mTime=" + modifiedTime + ", mask="
				+ mask + ", thumburl=" + thumbUrl + ", mimetype=" + mimeType + ", path=" + path + ", permission=" + permission + "]";
	}
}
