package com.lenovo.homecloud.content;

/**
 * One transfer entry. The byte counts are longs, so sizes past 2 GB fit.
 * As a task of TaskService and TaskDao: sourcePath is the file name, errorMessage the remote path,
 * tag the local path, retryCount the task type, sourceName the modified time, startTime the status
 * ("1" running) and priority the enabled flag.
 */
public class TransferRecord {
    private String sourceName;
    private String statusText;
    private String sourcePath;
    /**
     * A percentage such as transferredBytes * 100 / totalBytes needs a guard for totalBytes being
     * 0. As a worked value, 512 of 2048 bytes gives 25.
     */
    private long totalBytes;
    private long transferredBytes;
    private String tag;
    /**
     * priority is a String that defaults to "1". Comparing priorities as strings puts "10" before
     * "2".
     */
    private String priority = "1";
    private String startTime;
    /**
     * retryCount starts at 0.
     */
    private int retryCount;    
    private String errorMessage;
    
    public String getStatusText() {
        return statusText;
    }
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public String getSourceName() {
        return sourceName;
    }
    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    public String getSourcePath() {
        return sourcePath;
    }
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
    public long getTotalBytes() {
        return totalBytes;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public long getTransferredBytes() {
        return transferredBytes;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public int getRetryCount() {
        return retryCount;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getStartTime() {
        return startTime;
    }
    public String getPriority() {
        return priority;
    }
    public String getTag() {
        return tag;
    }
}
