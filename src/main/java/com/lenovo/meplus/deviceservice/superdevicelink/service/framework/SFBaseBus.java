/*
 * Abstract transport contract that each protocol bus implements: push, request, chat, response,
 * command and exit operations, plus name and path fields that identify the bus. ProtocolType lists
 * the protocol codes as strings.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public abstract class SFBaseBus {
    public String m_pInterfaceName;
    public String m_pObjectName;
    public String m_pPath;

    public abstract void setCallback(SFMessageCallback pCallback);

    public abstract void exit(boolean bKillApp);

    public abstract int push(SFPushMsg pMsg);

    public abstract int request(SFReqMsg pMsg);

    /**
     * Overload that asks about a single device and returns its info object instead of a status
     * code.
     */
    public abstract SFDeviceInfo request(SFReqMsg pMsg, String deviceId);

    public abstract int sendMessage(SFChatMsg pMsg);

    public abstract int response(SFRespMsg pMsg);

    public abstract void doCommand(String pCommand);

    /**
     * Default does nothing and reports 0. Subclasses override it when they support wake-up.
     */
    public int sendWakeUpMessage(SFReqMsg pMsg) {
        return 0;
    }

    /**
     * The constants are static, so they are read as SFBaseBus.ProtocolType.XMPP and so on without
     * needing an instance.
     */
    public class ProtocolType {
        public static final String AUTOMATIC = "0";
        public static final String XMPP = "1";
        public static final String IGRS = "2";
        public static final String USB = "4";
        public static final String INTERNAL = "100";
    }
}
