package com.lenovo.homecloud.content;

/**
 * Mutable state of one transfer. The fields are neither volatile nor synchronized.
 * Browsing keeps a media container (album, artist, folder) in it: ownerName is the title,
 * remotePath the artist, localPath the cover URL, progress the child count, checksum the object id
 * (from the box's SOAP), downloadUrl the bookmark (from a media server's browse), speed the source
 * type (1 from the box's SOAP) and paused the check.
 */
public class TransferTask {
    private String ownerName;
    private String localPath;
    private String remotePath;
    private String checksum;
    /**
     * The progress and speed setters accept any int, including negative values. Their units are
     * not fixed here.
     */
    private int progress;
    private String downloadUrl;
    /**
     * A new task starts unpaused with speed 0.
     */
    private boolean paused = false;
    private int speed = 0;
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    public String getOwnerName() {
        return ownerName;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
    public int getProgress() {
        return progress;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getLocalPath() {
        return localPath;
    }
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
    public String getRemotePath() {
        return remotePath;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    public String getChecksum() {
        return checksum;
    }
    public int getSpeed() {
        return speed;
    }
    public boolean isPaused() {
        return paused;
    }
}
