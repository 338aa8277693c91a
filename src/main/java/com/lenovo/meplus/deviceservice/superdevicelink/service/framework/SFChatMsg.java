/*
 * Chat message whose argument methods do nothing, so getArg always returns null and m_args is not
 * changed through these methods.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

public class SFChatMsg extends SFBaseMsg {

    @Override
    public void setArg(String sValue, int iIndex) {
    }

    @Override
    public String getArg(int iIndex) {
        return null;
    }

    @Override
    public void addArg(String sValue) {
    }

    @Override
    public void removeArg(int iIndex) {
    }

}
