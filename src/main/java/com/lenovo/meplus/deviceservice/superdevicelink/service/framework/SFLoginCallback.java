package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/**
 * Receives the XMPP login status from Smackable: 0 authenticated, 1 connected, 30001 config,
 * 30002 auth and 30003 connect errors.
 */
public interface SFLoginCallback {
    public void xmppLoginStatusCB(int status);
}
