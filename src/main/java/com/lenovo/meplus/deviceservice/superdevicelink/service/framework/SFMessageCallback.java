/*
 * Contract the buses use to hand this side incoming traffic: discovery events, chat, push, request
 * and response messages, plus a response hook, alias and device-id checks, and setting the device
 * id.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

/**
 * Where the buses deliver incoming traffic. SFVirtualBus implements it.
 */
public interface SFMessageCallback {
    public int discovery(String name, String fullJid, String linkType, String action);

    public void onRecvMessage(SFChatMsg pMsg);

    public int onPush(SFPushMsg pMsg);

    public int onRequest(SFReqMsg pMsg);

    public int onResponse(SFRespMsg pMsg);

    public int response(SFRespMsg pMsg);

    public boolean check(String alias, String deviceId);

    public void setDeviceId(String deviceId);
}
