package com.lenovo.meplus.deviceservice;

/**
 * Cloud-box space, parsed by MeplusApplication.getMyboxUserInfo from a "total:free" reply.
 */
public class BoxInfo {
    private long totalSpace;
    private long freeSpace;

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }
}
