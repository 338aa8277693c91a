package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

/**
 * Stores the return message of an HTTP request executed by NetworkHelper.
 */
public final class NetworkHelper$Operation {
    /**
     * The responseStatus.
     */
    public int responseStatus;
    /**
     * The responseBody.
     */
    public String responseBody;
}
