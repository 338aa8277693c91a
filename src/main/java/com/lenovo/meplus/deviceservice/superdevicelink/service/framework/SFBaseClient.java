package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/**
 * Base for clients that also send requests of their own.
 */
public abstract class SFBaseClient implements SFBaseClientInterface {
    public abstract int request(SFReqMsg pMsg);
}
