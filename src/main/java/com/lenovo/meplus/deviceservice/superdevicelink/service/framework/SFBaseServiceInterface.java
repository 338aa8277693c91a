package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/**
 * A service that handles the requests addressed to it.
 */
public interface SFBaseServiceInterface {
    public int onRequest(SFReqMsg pMsg);
}
