/*
 * Registry that maps string keys to client objects and sends incoming push, response and chat
 * messages to the client whose key equals the message's m_pClientName. A single shared instance is
 * created lazily on first request. Clients are stored either under a key the caller gives or under
 * one derived from the client's toString text. The map is a plain HashMap with no locking of its
 * own.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;

public class SFClientManager {
    private static SFClientManager m_pInstance = null;
    private static final String TAG = "superdevicelink1";
    private static final String CLS = "ClientManager: ";
    private LogUtils mLog = LogUtils.getLogUtils();
    private HashMap m_pClientList;

    public SFClientManager() {
        m_pClientList = new HashMap();
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static SFClientManager getClientManager() {
        if (m_pInstance == null)
            m_pInstance = new SFClientManager();

        return m_pInstance;
    }

    /**
     * Returns -1 only for a null client. If the key is already present it returns 0 but keeps the
     * earlier client.
     */
    public int addClient(SFBaseClientInterface pClient) {
        if (pClient == null)
            return -1;

        // Key: the hash part of Object.toString() followed by 1
        String[] tag = pClient.toString().split("@");
        // Example: a toString of "SFBaseClient@1a2b" gives tag[1] "1a2b" and key "1a2b1". This
        // needs an "@" in the text, otherwise tag[1] throws ArrayIndexOutOfBoundsException.
        String key = tag[1] + 1;

        if (!m_pClientList.containsKey(key))
            m_pClientList.put(key, pClient);
        return 0;
    }

    public int addClient(SFBaseClientInterface pClient, String sKey) {
        if (pClient == null)
            return -1;

        // A duplicate key is silently ignored: the first registration stays and the call still
        // reports success.
        if (!m_pClientList.containsKey(sKey))
            m_pClientList.put(sKey, pClient);
        return 0;
    }

    public SFBaseClientInterface findClient(String sKey) {
        if (m_pClientList.containsKey(sKey))
            return (SFBaseClientInterface) m_pClientList.get(sKey);
        return null;
    }

    /**
     * Removing a key that is not present still returns 0. Only a null key gives -1.
     */
    public int removeClient(String sKey) {
        if (sKey == null)
            return -1;
        m_pClientList.remove(sKey);
        return 0;
    }

    /**
     * Rebuilds the same derived key as addClient(pClient), so it only removes clients registered
     * without an explicit key. A null client throws NullPointerException.
     */
    public void removeClient(SFBaseClient pClient) {
        String[] tag = pClient.toString().split("@");
        String key = tag[1] + 1;
        m_pClientList.remove(key);
    }

    public void clean() {
        m_pClientList.clear();
    }

    /**
     * Returns the client's own result, or -1 when no client is registered under the message's
     * client name.
     */
    public int onPush(SFPushMsg pPush)
    {
        SFBaseClientInterface pTempClient = null;
        // The log calls length() on m_pClientName, so a null client name throws
        // NullPointerException before the lookup.
        mLog.printAndSave(TAG, CLS + pPush.m_pClientName + " recv push, start proccess length" + pPush.m_pClientName.length());
        pTempClient = findClient(pPush.m_pClientName);
        if (pTempClient != null) {
            return pTempClient.onPush(pPush);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return -1;
    }

    public int onResponse(SFRespMsg pResp) {
        SFBaseClientInterface pTempClient = null;
        mLog.printAndSave(TAG, CLS + pResp.m_pClientName + " recv response, start proccess length" + pResp.m_pClientName.length());
        pTempClient = findClient(pResp.m_pClientName);
        if (pTempClient != null) {
            return pTempClient.onResponse(pResp);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return -1;
    }

    public int onRecvMessage(SFChatMsg pChatMsg) {
        // This log does not call length(), so a null client name reaches findClient and is looked
        // up as a null HashMap key.
        mLog.printAndSave(TAG, CLS + pChatMsg.m_pClientName + " CLTMgr recv message from" + pChatMsg.m_pClientName);
        SFBaseClientInterface pTempClient = null;
        pTempClient = findClient(pChatMsg.m_pClientName);
        if (pTempClient != null) {
            return pTempClient.onRecvMessage(pChatMsg);
        } else {
            mLog.printAndSave(TAG, CLS + "pTempClient is null");
        }
        return -1;
    }
}
