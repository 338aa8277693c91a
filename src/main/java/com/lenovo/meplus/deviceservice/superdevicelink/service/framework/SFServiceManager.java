/*
 * Process-wide registry mapping service names to SFBaseService instances, reached through the
 * lazily created singleton from getServiceManager. Services are added and removed by name under
 * the instance lock, and onRecvMessage and onRequest route an incoming message to the service
 * named in its m_pServiceName, returning that service's result or -1 when none is registered. A
 * second registration under an existing name keeps the first instance and only moves the new one's
 * listener onto it. The constructor is public, yet both routing methods look services up in the
 * singleton, not in this.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SFServiceManager {
    private static final String TAG = "superdevicelink1";
    /**
     * Created on the first getServiceManager call; the static synchronized getter keeps two
     * threads from each creating one.
     */
    private static SFServiceManager m_pInstance;
    private HashMap m_pServiceList = new HashMap();
    private LogUtils mLog;

    public static synchronized SFServiceManager getServiceManager() {
        if( m_pInstance == null) m_pInstance = new SFServiceManager();
        return m_pInstance;
    }

    /**
     * Keyed by SrvInfo.getServiceName(); returns 0 when stored and -1 for a null service, a null
     * list or a name already present.
     */
    protected synchronized int addService(SFBaseService pService) {
        if (pService == null) {
            return -1;
        }
        mLog.printAndSave("testcup",
                "~~~~~~~~~~~~~~~ adds register service:   "
                        + pService.SrvInfo.getServiceName());
        if (this.m_pServiceList == null) {
            mLog.printAndSave("testcup",
                    "FATAL ERROR: ~~~~~~~~~~~~~~~ service list is null (static)");
            return -1;
        } else if (this.m_pServiceList.containsKey(pService.SrvInfo.getServiceName())) {
            mLog.printAndSave("superdevicelink",
                    "FATAL:  already exist the same service in system, instead the old one");
            // keep the registered instance, only hand over the new listener
            ((SFBaseService) this.m_pServiceList.get(pService.SrvInfo.getServiceName())).listener = pService.listener;
            // Callers see -1 here even though the new listener was moved onto the existing
            // service.
            return -1;
        } else {
            this.m_pServiceList.put(pService.SrvInfo.getServiceName(), pService);
            return 0;
        }
    }

    protected synchronized SFBaseService findService(String strServiceName) {
        return (SFBaseService) this.m_pServiceList.get(strServiceName);
    }

    protected synchronized Set getServiceNameList() {
        // This is a copy of the keys taken under the lock. Later adds and removes do not change it.
        return new HashSet(this.m_pServiceList.keySet());
    }

    /**
     * Only the lookup holds the manager lock; the service's handler runs outside it, so a slow
     * handler does not block registration.
     */
    protected int onRecvMessage(SFChatMsg pChatMsg) {
        String strServiceName = pChatMsg.m_pServiceName;
        SFBaseService pService = getServiceManager().findService(
                strServiceName);
        if (pService != null) {
            return pService.onRecvMessage(pChatMsg);
        } else {
            mLog.printAndSave("superdevicelink", "did not find service to transfer message: "
                    + strServiceName);
        }
        return -1;
    }

    /**
     * Same routing as onRecvMessage, but for requests, returning the service's onRequest result or
     * -1.
     */
    protected int onRequest(SFReqMsg pReqMsg) {
        String strServiceName = pReqMsg.m_pServiceName;
        SFBaseService pService = getServiceManager().findService(
                strServiceName);
        if (pService != null) {
            return pService.onRequest(pReqMsg);
        } else {
            mLog.printAndSave("superdevicelink", "did not find service to answer request: "
                    + strServiceName);
        }
        return -1;
    }

    protected synchronized void removeAllService() {
        this.m_pServiceList.clear();
    }

    protected synchronized int removeService(String strServiceName) {
        if (strServiceName == null) {
            return -1;
        }
        // Removing a name that is not registered still returns 0.
        this.m_pServiceList.remove(strServiceName);
        return 0;
    }

    public SFServiceManager() {
        mLog = LogUtils.getLogUtils();
    }
}
