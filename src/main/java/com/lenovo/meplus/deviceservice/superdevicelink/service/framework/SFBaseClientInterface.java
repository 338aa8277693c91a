package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/**
 * A client that SFClientManager dispatches push, response and chat messages to by client name.
 */
public interface SFBaseClientInterface {
    public int onPush(SFPushMsg pPush);

    public int onResponse(SFRespMsg pResp);

    public int onRecvMessage(SFChatMsg pChatMsg);
}
