/*
 * Keeps remote message listeners keyed by the string each one reports from getKey, and forwards
 * incoming chat messages to them. onRecvMessage broadcasts to every registered listener, while
 * onRecvUncertainMessage delivers only to the listener whose key equals the message's service
 * name. Registration, unregistration and both delivery paths share one ConcurrentHashMap created
 * in the constructor, so a removal during the broadcast loop does not break the iteration. The
 * push, request and response hooks return 0 without acting, and getName returns null.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SFMessageService extends SFBaseService implements SFBaseClientInterface {

    private static final String TAG = "superdevicelink1";
    private LogUtils mLog;

    /**
     * Maps listener key to ISFMessageListener; registering a second listener with the same key
     * replaces the first.
     */
    private Map msgListeners;

    public String getName() {
        return null;
    }

    public int onPush(SFPushMsg pPushMsg) {
        return 0;
    }

    public int onRecvMessage(SFChatMsg pMsg) {
        mLog.printAndSave(TAG, "Recv a new message from : "+pMsg.m_from + " " +pMsg.m_body);
        // The method returns 0 whether or not any listener received the message.
        if (!msgListeners.isEmpty()) {
            mLog.printAndSave(TAG, "general message received, dispatch to all application");
            // Every registered listener gets the message. A RemoteException from one listener is
            // logged and delivery goes on to the rest; a listener whose process died is removed.
            for(Object key : msgListeners.keySet()) {
                mLog.printAndSave(TAG, "send to client-->"+key);
                ISFMessageListener listener = (ISFMessageListener) msgListeners.get(key);
                try {
                    listener.onRecvMessage(pMsg.m_from, pMsg.m_pClientName, pMsg.m_body);
                } catch (DeadObjectException e) {
                    mLog.printAndSave(TAG, "get recvd msg error");
                    e.printStackTrace();
                    msgListeners.remove(key);
                } catch (RemoteException e) {
                    mLog.printAndSave(TAG, "get recvd msg error");
                    e.printStackTrace();
                }
            }
        } else {
            mLog.printAndSave(TAG, "no message receivers found");
        }
        return 0;
    }

    public void onRecvUncertainMessage(SFChatMsg pMsg) {
        mLog.printAndSave(TAG, "~~~~Enter uncertain message procedure! ~~~");
        // The null checks matter because ConcurrentHashMap rejects null keys, so containsKey(null)
        // would throw NullPointerException.
        if ((pMsg != null) && (pMsg.m_pServiceName != null)) {
            if (!msgListeners.containsKey(pMsg.m_pServiceName)) {
                mLog.printAndSave("superdevicelink", "not found message receiver "
                        + pMsg.m_pServiceName);
                return;
            }
            try {
                ISFMessageListener nListener = (ISFMessageListener) this.msgListeners
                        .get(pMsg.m_pServiceName);
                // DeadObjectException extends RemoteException, so here it lands in the catch below
                // and the listener stays in the map, unlike the broadcast path.
                nListener.onRecvMessage(pMsg.m_from, pMsg.m_pClientName, pMsg.m_body);
            } catch (RemoteException e) {
                mLog.printAndSave(TAG, "get recvd msg error");
                e.printStackTrace();
            }

            mLog.printAndSave("superdevicelink", "found message receiver "
                    + pMsg.m_pServiceName);
        }
    }

    public int onRequest(SFReqMsg pRequest) {
        return 0;
    }

    public int onResponse(SFRespMsg pResponse) {
        return 0;
    }

    /**
     * A null listener is ignored without logging.
     */
    public void registerMessageListener(ISFMessageListener listener) {
        if(listener != null){
            mLog.printAndSave(TAG, "~~~~Get new message listener~~~" + listener.toString());
            String key = null;
            try {
                // getKey is a remote call; if it throws, key stays null and the listener is not
                // registered, and an empty key is skipped the same way.
                key = listener.getKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(key)){
                this.msgListeners.put(key, listener);
            }
        }
    }

    public int request(SFReqMsg request) {
        return 0;
    }

    public int response(SFRespMsg response) {
        return 0;
    }

    /**
     * Removal goes by the key the listener reports, not by identity, so any listener returning the
     * same key removes the stored entry.
     */
    public void unregisterMessageListener(ISFMessageListener listener) {
        if (listener != null) {
            String key = null;
            try {
                key = listener.getKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(key)){
                if (this.msgListeners.containsKey(key))
                    this.msgListeners.remove(key);
            }
        }
    }

    public SFMessageService(String serviceName) {
        super();
        this.mLog = LogUtils.getLogUtils();
        this.msgListeners = new ConcurrentHashMap();
        this.SrvInfo.setServiceName(serviceName);

        // The id is the text after the first '@' in toString() plus "1"; with the default
        // ClassName@hex form, "...@1b6d3586" gives "1b6d35861". If toString has no '@', index 1
        // throws ArrayIndexOutOfBoundsException.
        this.SrvInfo.setServiceId(toString().split("@")[1] + "1");
        this.SrvInfo.setStatus("online");
        this.SrvInfo.setServiceType("framework_internal");
        this.m_pIsExport = false;
    }
}
