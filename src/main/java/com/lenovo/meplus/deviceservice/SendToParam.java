/*
 * Holds the inputs of one file send: source and destination device ids, file names and paths, plus
 * destination type, hash, size, transfer type, URL and a timeout. All of them are set and read
 * through plain accessors, with no checks or conversions.
 */
package com.lenovo.meplus.deviceservice;

public class SendToParam {

    private String dstDeviceId;
    private String dstFileName;
    private String dstFilePath;
    private String dstType;
    private String fileHash;
    /**
     * Kept as a String; nothing in this class parses or checks it.
     */
    private String fileSize;
    private String srcDeviceId;
    private String srcFileName;
    private String srcFilePath;
    private String transferType;
    private String url;
    /**
     * Defaults to 4 until setTimeOut changes it; this class neither checks nor converts the value.
     */
    private int timeout = 4;

    /**
     * Leaves every String field null and the timeout at 4 until setters run.
     */
    public SendToParam() {
        super();
    }

    public String getDstDeviceId() {
        return dstDeviceId;
    }

    public String getDstFileName() {
        return dstFileName;
    }

    public String getDstFilePath() {
        return dstFilePath;
    }

    public String getDstType() {
        return dstType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getSrcDeviceId() {
        return srcDeviceId;
    }

    public String getSrcFileName() {
        return srcFileName;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public int getTimeOut() {
        return timeout;
    }

    public String getTransferType() {
        return transferType;
    }

    public String getUrl() {
        return url;
    }

    public void setDstDeviceId(String dstDeviceId) {
        this.dstDeviceId = dstDeviceId;
    }

    public void setDstFileName(String dstFileName) {
        this.dstFileName = dstFileName;
    }

    public void setDstFilePath(String dstFilePath) {
        this.dstFilePath = dstFilePath;
    }

    public void setDstType(String dstType) {
        this.dstType = dstType;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setSrcDeviceId(String srcDeviceId) {
        this.srcDeviceId = srcDeviceId;
    }

    public void setSrcFileName(String srcFileName) {
        this.srcFileName = srcFileName;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
