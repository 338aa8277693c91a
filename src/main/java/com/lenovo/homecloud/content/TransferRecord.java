package com.lenovo.homecloud.content;

/**
 * One transfer entry. The byte counts are longs, so sizes past 2 GB fit.
 * pause is "1" while the task runs, and status "0" marks a task that was stopped with a warning.
 */
public class TransferRecord {
    private String modifiedTime;
    private String statusText;
    private String fileName;
    /**
     * A percentage such as transferredBytes * 100 / fileSize needs a guard for fileSize being
     * 0. As a worked value, 512 of 2048 bytes gives 25.
     */
    private long fileSize;
    private long transferredBytes;
    private String localPath;
    /**
     * status is a String that defaults to "1".
     */
    private String status = "1";
    private String pause;
    /**
     * taskType starts at 0.
     */
    private int taskType;    
    private String filePath;
    
    public String getStatusText() {
        return statusText;
    }
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public String getModifiedTime() {
        return modifiedTime;
    }
    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }
    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public long getFileSize() {
        return fileSize;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public long getTransferredBytes() {
        return transferredBytes;
    }
    public void setPause(String pause) {
        this.pause = pause;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public int getTaskType() {
        return taskType;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getPause() {
        return pause;
    }
    public String getStatus() {
        return status;
    }
    public String getLocalPath() {
        return localPath;
    }
}
