package com.lenovo.homecloud.content;

/**
 * One sync record of a file or folder, made of nullable strings. type is "1" for a folder, and
 * lockStatus "1" when the file cannot be both read and written.
 */
public class ProfileData {
    private String syncStatus;
    private String filePath;
    private String size;
    private String type;
    private String modifiedTime;
    private String lockStatus;
    
    public String getSyncStatus() {
        return syncStatus;
    }
    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getModifiedTime() {
        return modifiedTime;
    }
    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    public String getLockStatus() {
        return lockStatus;
    }
    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }
    
}
