/*
 * Abstract base for services, holding an optional request listener, service info and an export
 * flag, with request, response and incoming-message handling left to subclasses.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;

public abstract class SFBaseService implements SFBaseServiceInterface {
    /**
     * Stays null until a caller assigns it, so users of the listener must allow for null.
     */
    public ISFGeneralRequestListener listener = null;
    public SFServiceInfo SrvInfo = new SFServiceInfo();
    public boolean m_pIsExport = false;

    public abstract String getName();

    public abstract int request(SFReqMsg pMsg);

    @Override
    public abstract int onRequest(SFReqMsg pMsg);

    public abstract int onRecvMessage(SFChatMsg pMsg);

    public abstract int response(SFRespMsg pMsg);

    /**
     * Default discovery does nothing and returns 0. Subclasses that support discovery override it.
     */
    public int discovery(String filterType, String findType, String version, String impVersion) {
        return 0;
    }
}
