/*
 * Shared fields for messages routed between clients and services: names, app id, type, from/to
 * addressing, a body, and a positional argument list whose access each subclass defines.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import java.util.Vector;

public abstract class SFBaseMsg {
    public String m_pClientName;
    public String m_pServiceName;
    public String m_appId;
    public String msgType;
    public String m_to;
    public String m_from;
    /**
     * Created per message, so instances never share argument lists.
     */
    public Vector m_args = new Vector();
    public String m_body;

    public abstract void setArg(String sValue, int iIndex);

    public abstract String getArg(int iIndex);

    public abstract void addArg(String sValue);

    public abstract void removeArg(int iIndex);

}
