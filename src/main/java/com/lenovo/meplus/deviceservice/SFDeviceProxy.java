/*
 * Wraps one bound Android service, reached through ISuperDeviceLink, for a single app id. The
 * constructor starts an asynchronous bind, and until it completes the register methods only add
 * callers to local Vectors. Once bound, the first listener of a kind registers one shared stub
 * with the service. onServiceConnected replays stubs for every non-empty list, applies the app
 * limitation and then fires the ready listener. Each remote callback is fanned out to a snapshot
 * of its list. Most query and command methods forward to the binder and give null or -1 while
 * unbound or on RemoteException. destroy undoes the registrations and unbinds.
 */
package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.IMeplus.I3GListener;
import com.lenovo.meplus.deviceservice.IMeplus.IDeviceListener;
import com.lenovo.meplus.deviceservice.IMeplus.IMessageListener;
import com.lenovo.meplus.deviceservice.IMeplus.IRequestListener;
import com.lenovo.meplus.deviceservice.IMeplus.IResponseListener;
import com.lenovo.meplus.deviceservice.IMeplus.IXmppListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISuperDeviceLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SFDeviceProxy {

    private static final String TAG = "superdevicelink1";
    private static final String CLS = " DeviceProxy: ";
    private Context context = null;
    /**
     * The raw Vectors hold caller listeners of the matching IMeplus type. Vector locks each single
     * call, and the callbacks iterate over ArrayList copies, never over the Vector itself.
     */
    Vector deviceListeners;
    Vector xmppListeners;
    Vector responseListeners;
    Vector requestListeners;
    Vector messageListeners;
    Vector mobileCtrlListeners;
    /**
     * Serves as the key returned by the message and 3G stubs. It is also passed to
     * setAppsLimitation, clrAppsLimitation, changeAppsLimitation and getVerifyCode.
     */
    String appId;
    /**
     * Applied through setAppsLimitation on each connect and passed again to clrAppsLimitation in
     * destroy.
     */
    int limit;
    /**
     * Every name given to registerCupClient is queued here. On connect only the first queued name
     * is registered with the service.
     */
    Vector cupClientNames;
    /**
     * The cup client name last registered with the service.
     */
    private String cupClientName;
    /**
     * Names of the services registered through this proxy; destroy unregisters them.
     */
    Vector serviceNames;
    /**
     * Called at the end of each onServiceConnected, after the stubs are registered and the
     * limitation is set.
     */
    MeplusRuntime.IMeplusServiceReadyListener serviceReadyListener;

    public SFDeviceProxy(Context ctx, String appId, int limit,
            MeplusRuntime.IMeplusServiceReadyListener listener) {
        // With a null context the method returns before anything is set, so every list stays null
        // and no bind is attempted.
        if (ctx == null) {
            return;
        }
        deviceListeners = new Vector();
        xmppListeners = new Vector();
        responseListeners = new Vector();
        requestListeners = new Vector();
        messageListeners = new Vector();
        mobileCtrlListeners = new Vector();
        cupClientNames = new Vector();
        serviceNames = new Vector();
        serviceReadyListener = listener;
        context = ctx;
        this.appId = appId;
        this.limit = limit;

        // setPackage limits the match to a service in the caller's own package, and
        // BIND_AUTO_CREATE starts that service if it is not running. The bind completes later, so
        // idiscovery is still null when the constructor returns.
        Intent it = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService");
        it.setPackage(context.getPackageName());
        context.bindService(it, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only local lists are cleared here, and no stub is unregistered remotely. xmppListeners is
     * not among them; destroy empties it separately.
     */
    private void unregisterListeners() {
        deviceListeners.removeAllElements();
        responseListeners.removeAllElements();
        requestListeners.removeAllElements();
        messageListeners.removeAllElements();
        mobileCtrlListeners.removeAllElements();
    }

    /**
     * Holds the binder proxy, which is null before connect and after destroy. Every forwarding
     * method checks it together with connection.
     */
    ISuperDeviceLink idiscovery = null;
    /**
     * Set by the first XMPP status report and never cleared.
     */
    boolean xmppready = false;
    /**
     * The last XMPP status reported by the service.
     */
    int xmppStatus = 0;
    /**
     * Besides receiving bind events, a non-null connection means destroy has not run, since
     * destroy nulls it. Most methods test it for that reason.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, CLS + "########onServiceConnected-----------------" + appId);

            idiscovery = ISuperDeviceLink.Stub.asInterface(service);
            // Skips all setup if destroy has already nulled connection, or if the binder could not
            // be wrapped.
            if (idiscovery == null || connection == null) {
                return;
            }
            // Replays registrations for listeners that were added while unbound. Each kind is
            // registered once with its single stub, because the register methods skip the remote
            // call while idiscovery is null.
            if (xmppListeners.size() > 0) {
                try {
                    idiscovery.registerXmppListener(remoteXmppListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (deviceListeners.size() > 0) {
                try {
                    idiscovery.registerDeviceListener(remoteDeviceListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (messageListeners.size() > 0) {
                try {
                    idiscovery.registerMessageListener(remoteMessageListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mobileCtrlListeners.size() > 0) {
                try {
                    idiscovery.register3GCtrlListener(remote3GCtrlListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Only the first queued cup client name is registered, with the one response stub, and
            // cupClientName records it for later unregistering. Example: registerCupClient("a",
            // l1) and registerCupClient("b", l2) before binding give cupClientNames [a, b], and
            // only "a" reaches the service. Request listeners need no replay, since
            // registerService records them only after a successful remote call.
            if (responseListeners.size() > 0) {
                if (cupClientNames.size() > 0) {
                    try {
                        String name = (String) (cupClientNames.get(0));
                        idiscovery.registerCupClient(name, remoteResponseListener);
                        cupClientName = name;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
            try {
                // Runs on every connect, with or without listeners.
                idiscovery.setAppsLimitation(appId, limit);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (serviceReadyListener != null) {
                serviceReadyListener.onDeviceDiscoveryServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * One stub serves all message listeners and identifies itself to the service by appId.
     */
    ISFMessageListener remoteMessageListener = new ISFMessageListener.Stub() {

        @Override
        public String getKey() throws RemoteException {
            return appId;
        }

        @Override
        public void onRecvMessage(String fromId, String srvname, String data)
                throws RemoteException {
            Log.d(TAG, CLS + "#########onRecvMessagelistener count: "
                    + messageListeners.size());

            // Each callback copies its list before iterating. This way a listener can register or
            // unregister during delivery without disturbing the loop. The copied-list calls run on
            // a binder thread, not the main thread.
            for (IMeplus.IMessageListener listener : new ArrayList<IMessageListener>(messageListeners)) {
                // A fixed literal fills the app-id argument rather than a value from the service,
                // and srvname is passed through unchanged.
                listener.onReceive(fromId, srvname, "uselessAppId", data);
            }
        }
    };

    /**
     * clientName is not consulted, so every response listener receives every progress event,
     * whatever cup client name it was registered under.
     */
    ISFGeneralResponseListener remoteResponseListener = new ISFGeneralResponseListener.Stub() {

        @Override
        public void onProgress(String clientName, TaskInfoSendTo info, String progress, String size,
                String status, String cloudpath) throws RemoteException {
            Log.d(TAG, CLS + "#########onProgress cup taskID = " + info.getTaskId() + " size: "
                    + responseListeners.size());
            for (IMeplus.IResponseListener listener : new ArrayList<IResponseListener>(responseListeners)) {
                Log.d(TAG, CLS + "#########SendToListener onProgress cup taskID = "
                        + info.getTaskId() + " status " + status);
                // registerCupClient does not reject null listeners, so null entries can be
                // present; they are logged and skipped.
                if (listener != null) {
                    Log.d(TAG, CLS + "listener addr: " + listener.toString());
                    listener.onProgress(info, progress, size, status, cloudpath);
                } else {
                    Log.d(TAG, CLS + "listener is null ");
                }
            }
        }
    };

    /**
     * All services registered through this proxy share this stub. Every request listener receives
     * every request and must filter on clientName or the other fields itself.
     */
    ISFGeneralRequestListener remoteRequestListener = new ISFGeneralRequestListener.Stub() {

        @Override
        public void onRequestSendTo(String from, String to, String clientName, String body)
                throws RemoteException {
            Log.d(TAG, CLS + "#########onRequestSendTo " + requestListeners.size());
            for (IMeplus.IRequestListener listener : new ArrayList<IRequestListener>(requestListeners)) {
                listener.onRequestSendTo(from, to, clientName, body);
            }
        }
    };

    /**
     * Each callback builds one MeplusDevice from the SFDeviceInfo and hands that same object to
     * every listener in turn.
     */
    ISFDeviceListener remoteDeviceListener = new ISFDeviceListener.Stub() {
        @Override
        public void onDeviceOffline(SFDeviceInfo info, String connectType)
                throws RemoteException {
            Log.d(TAG, CLS + "#########onDeviceOffline device = " + info);
            MeplusDevice device = info.createMeplusDevice();
            // Only the offline path forces a status. The online and update paths keep whatever
            // status createMeplusDevice produced.
            device.setDeviceStatus(MeplusRuntime.MeplusEntityStatus.OFFLINE);
            for (IMeplus.IDeviceListener listener : new ArrayList<IDeviceListener>(deviceListeners)) {
                listener.onOffline(device, connectType);
            }
        }

        @Override
        public void onDeviceOnline(SFDeviceInfo info, String connectType)
                throws RemoteException {
            Log.d(TAG, CLS + "#########onDeviceOnline device = " + info);

            MeplusDevice device = info.createMeplusDevice();
            for (IMeplus.IDeviceListener listener : new ArrayList<IDeviceListener>(deviceListeners)) {
                listener.onOnline(device, connectType);
            }
        }

        @Override
        public void onDeviceSelfUpdate(SFDeviceInfo info) throws RemoteException {
            Log.d(TAG, CLS + "onDeviceSelfUpdate device = " + info);
            MeplusDevice device = info.createMeplusDevice();
            for (IMeplus.IDeviceListener listener : new ArrayList<IDeviceListener>(deviceListeners)) {
                listener.onSelfUpdate(device);
            }
        }

        @Override
        public void onDeviceUpdate(SFDeviceInfo info) throws RemoteException {
            Log.d(TAG, CLS + "onDeviceUpdate device = " + info);
            MeplusDevice device = info.createMeplusDevice();
            for (IMeplus.IDeviceListener listener : new ArrayList<IDeviceListener>(deviceListeners)) {
                listener.onUpdate(device);
            }
        }

        @Override
        public String getKey() throws RemoteException {
            // Unlike the message and 3G stubs, which use appId as their key, this one uses the
            // stub's own toString().
            return this.toString();
        }

        // Service on and off events are received but not forwarded to any listener.
        @Override
        public void onServiceOff(String deviceId, SFServiceInfo info)
                throws RemoteException {

        }

        @Override
        public void onServiceOn(String deviceId, SFServiceInfo info)
                throws RemoteException {
        }
    };

    ISFXmppListener remoteXmppListener = new ISFXmppListener.Stub() {
        @Override
        public void onLoseNetwork() throws RemoteException {
            Log.d(TAG, CLS + "########on Lose Network ");
            // Network loss is forwarded without touching xmppready or xmppStatus.
            for (IXmppListener listener : new ArrayList<IXmppListener>(xmppListeners)) {
                listener.onLoseNetwork();
            }
        }

        @Override
        public void onNotifyXmppStat(int error) throws RemoteException {
            // Any status report, error or not, marks XMPP ready. registerXmppListener then hands
            // late listeners the last reported status.
            xmppStatus = error;
            xmppready = true;
            Log.d(TAG, CLS + "########onXmppNotifyStatus with error " + error
                    + ", size is " + xmppListeners.size());
            for (IXmppListener listener : new ArrayList<IXmppListener>(xmppListeners)) {
                listener.onNotifyXmppStatus(error);
            }
        }

        @Override
        public String getKey() throws RemoteException {
            return this.toString();
        }
    };

    ISF3GCtrlListener remote3GCtrlListener = new ISF3GCtrlListener.Stub() {

        @Override
        public void onChangeComplete() throws RemoteException {
            // getKey returns appId, so the service sees the same key as for the message stub.
            for (IMeplus.I3GListener listener : new ArrayList<I3GListener>(mobileCtrlListeners)) {
                listener.onChangeComplete();
            }
        }

        @Override
        public String getKey() throws RemoteException {
            return appId;
        }
    };

    /**
     * Like most queries below, this gives null both while unbound and when the remote call throws,
     * so null alone does not say which happened.
     */
    public List GetDeviceAliasList() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDeviceAliasList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List GetDeviceAliasListByService(String serviceId) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDeviceAliasListByService(serviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List GetDeviceIdList() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDeviceIdList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List GetDeviceIdListByService(String serviceId) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDeviceIdListByService(serviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Wraps the service's SFDeviceInfo into a fresh MeplusDevice and gives null for an unknown id.
     */
    public MeplusDevice GetDeviceInfoById(String dstDeviceId) {
        if (connection != null && idiscovery != null) {
            try {
                SFDeviceInfo info = idiscovery.GetDeviceInfoById(dstDeviceId);
                if (info != null) {
                    return info.createMeplusDevice();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each SFDeviceInfo is converted to a MeplusDevice in order. An empty remote list gives null,
     * not an empty list. Example: two infos give a list of two devices, and zero infos give null.
     */
    public List GetDeviceInfoList() {
        List list = null;
        if (connection != null && idiscovery != null) {
            try {
                List listn = idiscovery.GetDeviceInfoList();
                if (!listn.isEmpty()) {
                    list = new ArrayList();
                    for (int i = 0; i < listn.size(); i++) {
                        list.add(((SFDeviceInfo) listn.get(i)).createMeplusDevice());
                    }

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public String GetDeviceIpById(String dstDeviceId) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDeviceIpById(dstDeviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String GetDevicePortById(String dstDeviceId) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.GetDevicePortById(dstDeviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Converts exactly as GetDeviceInfoList does, so an empty result is null here as well.
     */
    public List GetInitialDeviceInfoList() {
        List list = null;
        if (connection != null && idiscovery != null) {
            try {
                List listn = idiscovery.GetInitialDeviceInfoList();
                if (!listn.isEmpty()) {
                    list = new ArrayList();
                    for (int i = 0; i < listn.size(); i++) {
                        list.add(((SFDeviceInfo) listn.get(i)).createMeplusDevice());
                    }

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public String authorizePcAccess(String pcUid, int ttl) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.authorizePcAccess(pcUid, ttl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The appId parameter hides the field, so the caller's value is the one sent.
     */
    public int broadcastMessageToApp(String appId, String serviceName, String msg,
            int forceMask) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.broadcastMessageEx(appId, serviceName, msg, forceMask);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * This device-wide form maps to broadcastMessage, and the serviceName form above maps to
     * broadcastMessageEx.
     */
    public int broadcastMessageToDevice(String appId, String msg, int forceMask) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.broadcastMessage(appId, msg, forceMask);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public String cancelAuthorizedPc(String pcUid) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.cancelAuthorizedPc(pcUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The field appId is used, not a parameter. The remote call's result is dropped, and the
     * method yields -1 on every path.
     */
    public int changeAppsLimitation(int limitation, boolean moreRestriction) {
        if (connection != null && idiscovery != null) {
            try {
                idiscovery.changeAppsLimitation(appId, limitation, moreRestriction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Teardown goes in this order: clear the limitation, unregister the services named in
     * serviceNames, unregister each stub whose list is non-empty, empty the lists, then unbind.
     */
    public void destroy() {
        if (idiscovery != null) {
            try {
                // Uses the same appId and limit that setAppsLimitation received on connect.
                idiscovery.clrAppsLimitation(appId, limit);
                // The services go with the proxy, so that the same names can be registered again
                // through a new one.
                for (Object name : serviceNames) {
                    idiscovery.unregisterService((String) name);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The device, cup-client, message, XMPP and 3G stubs are unregistered from the service
        // here. The request list is emptied locally; its services were unregistered above.
        if (deviceListeners.size() > 0) {
            deviceListeners.removeAllElements();
            if (idiscovery != null) {
                try {
                    idiscovery.unregisterDeviceListener(remoteDeviceListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (responseListeners.size() > 0) {
            responseListeners.removeAllElements();
            // cupClientName is null when no cup client ever reached the service, and then there is
            // nothing to unregister remotely.
            if (idiscovery != null && cupClientName != null) {
                try {
                    idiscovery.unregisterCupClient(cupClientName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestListeners.size() > 0) {
            requestListeners.removeAllElements();
        }
        if (messageListeners.size() > 0) {
            messageListeners.removeAllElements();
            if (idiscovery != null) {
                try {
                    idiscovery.unregisterMessageListener(remoteMessageListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (xmppListeners.size() > 0) {
            xmppListeners.removeAllElements();
            if (idiscovery != null) {
                try {
                    idiscovery.unregisterXmppListener(remoteXmppListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mobileCtrlListeners.size() > 0) {
            mobileCtrlListeners.removeAllElements();
            if (idiscovery != null) {
                try {
                    idiscovery.unregister3GCtrlListener(remote3GCtrlListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cupClientNames.size() > 0) {
            cupClientNames.removeAllElements();
        }
        serviceNames.removeAllElements();

        // This block runs once, whether bound or still binding. It unbinds, then nulls the binder,
        // context, stubs and name list. Nothing reassigns connection afterwards, so reconnecting
        // needs a new proxy.
        if (connection != null && context != null) {
            // By this point the lists are already empty. What follows the unbind makes later calls
            // fall through the connection and idiscovery checks.
            unregisterListeners();
            cupClientNames.removeAllElements();
            context.unbindService(connection);
            connection = null;
            idiscovery = null;
            context = null;
            remoteDeviceListener = null;
            remoteRequestListener = null;
            remoteResponseListener = null;
            cupClientNames = null;
            serviceReadyListener = null;
        }
    }

    /**
     * The three 3G discovery calls return the service's int unchanged, or -1 while unbound or on
     * RemoteException.
     */
    public int disable3GNetDiscover() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.disable3GNetDiscover();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int enable3GNetDiscover() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.enable3GNetDiscover();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int get3GNetDiscoverStatus() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.get3GNetDiscoverStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Forwards uid and token as given and returns the service's string, or null.
     */
    public String getAccessToken(String uid, String token) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.getAccessToken(uid, token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAccount() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.getAccount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getSelfDeviceId() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.getSelfDeviceId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List getSelfServiceList() {
        Log.d(TAG, CLS + "#########getSelfServiceList ");
        // Null, as the other queries give, while the service is unbound or the self id unknown.
        MeplusDevice device = GetDeviceInfoById(getSelfDeviceId());
        return device != null ? device.getServices() : null;
    }

    public List getServiceList(String deviceId) {
        Log.d(TAG, CLS + "#########getServiceList : " + deviceId);
        // Null, as the other queries give, while the service is unbound or deviceId unknown.
        MeplusDevice device = GetDeviceInfoById(deviceId);
        return device != null ? device.getServices() : null;
    }

    /**
     * The request carries this proxy's appId, not a caller value.
     */
    public String getVerifyCode() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.getVerifyCode(appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A false result covers three cases: the device is not ONLINE, its id is unknown, or the
     * service is unbound.
     */
    public boolean isOnline(String deviceId) {
        MeplusDevice device = GetDeviceInfoById(deviceId);
        if (device != null
                && device.getDeviceStatus() == MeplusRuntime.MeplusEntityStatus.ONLINE) {
            Log.d(TAG, CLS + "...is online...");
            return true;
        } else {
            Log.d(TAG, CLS + "...is offline...");
            return false;
        }
    }

    /**
     * Nothing is returned, so a login made while unbound is dropped without any sign.
     */
    public void login(String id, String token) {
        if (connection != null && idiscovery != null) {
            try {
                idiscovery.login(id, token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A second catch takes any other Exception from the call, logs it and falls through to -1.
     */
    public int push(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.push(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {

                Log.e(TAG, CLS + "pushhhhhhhhhhhhhhhhhhhhhhhh null pointer exception");
                e.printStackTrace();
            }
        }
        return -1;
    }

    public String queryAuthorizedPc() {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.queryAuthorizedPc();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String refusePcAccess(String pcUid) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.refusePcAccess(pcUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only the first listener while bound registers the stub. If that remote call fails, the
     * listener is still kept and no later listener retries. Listeners added while unbound are
     * covered by the replay in onServiceConnected. Duplicates are kept, and each gets every
     * callback.
     */
    public void register3GControlListener(I3GListener listener) {
        if (connection != null && idiscovery != null) {
            if (mobileCtrlListeners.size() == 0) {
                try {
                    idiscovery.register3GCtrlListener(remote3GCtrlListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mobileCtrlListeners.addElement(listener);
        } else {
            mobileCtrlListeners.addElement(listener);
        }
    }

    /**
     * The name is queued before the bound check, so it is replayed on connect. While unbound the
     * listener is kept but -1 is returned. Once bound, only a call made with an empty response
     * list registers remotely. Example: after "a" has been registered, registerCupClient("b", l2)
     * makes no remote call, and cupClientName stays "a". A RemoteException still ends in 0 with
     * the listener added.
     */
    public int registerCupClient(String name, IResponseListener listener) {
        cupClientNames.addElement(name);
        try {
            if (connection == null || idiscovery == null) {
                responseListeners.addElement(listener);
                return -1;
            }
            if (responseListeners.size() == 0) {
                idiscovery.registerCupClient(name, remoteResponseListener);
                cupClientName = name;
            }
        } catch (RemoteException e) {
            Log.e(TAG, CLS + "error in registerCupClient upperlistner");
            e.printStackTrace();
        }
        responseListeners.addElement(listener);

        return 0;
    }

    /**
     * Same pattern as the 3G listener: the stub is registered remotely only for the first listener
     * while bound, and the listener is added in either case.
     */
    public void registerDeviceListener(IDeviceListener listener) {
        if (connection != null && idiscovery != null) {
            if (deviceListeners.size() == 0) {
                try {
                    idiscovery.registerDeviceListener(remoteDeviceListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            deviceListeners.addElement(listener);
        } else {
            deviceListeners.addElement(listener);
        }
    }

    public void registerMessageListener(IMessageListener listener) {
        // Unlike the other register methods, this one rejects a null listener.
        if (listener == null) {
            return;
        }
        if (connection != null && idiscovery != null) {
            if (messageListeners.size() == 0) {
                try {
                    idiscovery.registerMessageListener(remoteMessageListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            messageListeners.addElement(listener);
            Log.d(TAG, CLS + "messageListeners count is "
                    + messageListeners.size());
        } else {
            Log.d(TAG, CLS + "both null in message listener, connection: "
                    + connection + "idiscovery" + idiscovery);
            messageListeners.addElement(listener);
        }
    }

    /**
     * Nothing is queued here, so this only works while bound. Every service shares
     * remoteRequestListener. The listener and name are recorded only when the service returns 0;
     * any other code, an unbound proxy or a RemoteException gives -1.
     */
    public int registerService(String serviceName, String serviceType, String serviceId,
            boolean isSecure, IRequestListener listener) {
        if (connection != null && idiscovery != null) {
            Log.d(TAG, CLS + "DeviceProxy --- service name: " + serviceName);
            try {
                if (idiscovery.registerService(serviceName, serviceType, serviceId, isSecure,
                        remoteRequestListener) == 0) {
                    requestListeners.addElement(listener);
                    serviceNames.addElement(serviceName);
                    return 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * A listener added while other listeners exist is told the last status at once, on the
     * caller's thread, if a status has arrived. The first listener gets no replay and waits for
     * the next report through the stub registered just now.
     */
    public void registerXmppListener(IXmppListener listener) {
        if (connection != null && idiscovery != null) {
            if (xmppListeners.size() == 0) {
                try {
                    idiscovery.registerXmppListener(remoteXmppListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                if (xmppready) {
                    listener.onNotifyXmppStatus(xmppStatus);
                }
            }
            xmppListeners.addElement(listener);
        } else {
            xmppListeners.addElement(listener);
        }
    }

    /**
     * This asynchronous form returns the service's int. The form below blocks in syncRequest for
     * up to timeout and returns the reply string.
     */
    public int request(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.request(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * needResponse is not passed on. Null comes back while unbound or if the call throws anything.
     */
    public String request(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content, boolean needResponse, int timeout) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.syncRequest(fromDeviceId, toDeviceId, appId, requestId, serviceName, content, timeout);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {

                Log.e(TAG, CLS + "requesttttttttttttttttttt null pointer exception");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like push, this also catches non-remote exceptions and returns -1 for them.
     */
    public int response(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.response(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, CLS + "responseeeeeeeeeeeeeeeeee null pointer exception");
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * This form maps to sendMessage without a service name. The overload below adds serviceName
     * and maps to sendMessageEx.
     */
    public int sendMessage(String deviceId, String appId, String msg, int forceMask) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.sendMessage(deviceId, appId, msg, forceMask);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int sendMessage(String deviceId, String appId, String serviceName, String msg,
            int forceMask) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.sendMessageEx(deviceId, appId, serviceName, msg, forceMask);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Forwards its arguments in the order the service expects, which differs from the parameter
     * order of the other send methods.
     */
    public int sendWakeupMessage(String appId, String serviceName, String deviceId,
            String toUid, String msg) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.sendWakeupMessage(appId, serviceName, deviceId, toUid,
                        msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * removeElement drops only the first equal entry. The stub is unregistered remotely only once
     * the list is empty and the proxy is bound.
     */
    public void unregister3GControlListener(I3GListener listener) {
        mobileCtrlListeners.removeElement(listener);

        if (connection != null && idiscovery != null
                && mobileCtrlListeners.size() == 0) {
            try {
                idiscovery.unregister3GCtrlListener(remote3GCtrlListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int unregisterCupClient(String name, IResponseListener listener) {
        // Removing a name that is not queued changes nothing. Only the first equal entry is
        // removed.
        cupClientNames.removeElement(name);
        responseListeners.removeElement(listener);
        // The remote client is dropped only when the last response listener is removed, using the
        // name it was registered under. The method returns -1 only on RemoteException, and 0
        // otherwise, even while unbound.
        if (responseListeners.size() == 0) {
            if (connection != null && idiscovery != null) {
                try {
                    idiscovery.unregisterCupClient(cupClientName != null ? cupClientName : name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * When the last listener goes while unbound, the list is simply left empty. onServiceConnected
     * then skips the stub, because the list is empty.
     */
    public void unregisterDeviceListener(IDeviceListener listener) {
        deviceListeners.removeElement(listener);
        if (deviceListeners.size() == 0) {
            try {
                if (connection != null && idiscovery != null) {
                    idiscovery.unregisterDeviceListener(remoteDeviceListener);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterMessageListener(IMessageListener listener) {
        // A null listener is ignored, matching the null check in registerMessageListener.
        if (listener == null) {
            return;
        }
        messageListeners.removeElement(listener);
        if (messageListeners.size() == 0) {
            if (idiscovery != null && connection != null) {
                try {
                    idiscovery.unregisterMessageListener(remoteMessageListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Neither serviceNames nor requestListeners is changed here, so destroy will ask the service
     * to unregister this name again.
     */
    public int unregisterService(String serviceName) {
        if (connection != null && idiscovery != null) {
            try {
                return idiscovery.unregisterService(serviceName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The stub stays registered while at least one XMPP listener remains.
     */
    public void unregisterXmppListener(IXmppListener listener) {
        xmppListeners.removeElement(listener);
        if (xmppListeners.size() == 0 && connection != null
                && idiscovery != null) {
            try {
                idiscovery.unregisterXmppListener(remoteXmppListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
