/*
 * A single shared runtime creates one MeplusApplication per registerApp call and passes each one
 * the same internal ready listener. That listener relays service-ready events to every listener
 * registered through registerServiceListener, iterating over a copy of the list. The connection
 * bitmask set by setAppLimitation is read when registerApp runs, so it affects only apps created
 * afterwards.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class MeplusRuntime {
    private static final String TAG = "MeplusRuntime1";
    private static MeplusRuntime instance;

    /**
     * Guards listeners; every add, remove and copy synchronizes on it.
     */
    Object listenersLock = new Object();

    Vector listeners = new Vector();

    /**
     * A set bit marks a connection type as disabled: WAN is 1, LAN is 2 and cable is 4.
     */
    private static final int WAN_MASK = 1;
    private static final int LAN_MASK = 1 << 1;
    private static final int CABLE_MASK = 1 << 2;
    private int meplusConnectLimitation = 0;

    public enum MeplusEntityStatus {
        OFFLINE, ONLINE, BUSY, LEAVE;
    }

    public interface IMeplusServiceReadyListener {

        void onDeviceDiscoveryServiceReady();

        void onSecurityServiceReady();

        void onSyncServiceReady();

        void onWebServerServiceReady();
    }

    private MeplusRuntime() {
    }

    /**
     * Synchronized so that threads calling at the same moment for the first time still end up with
     * one instance.
     */
    public static synchronized MeplusRuntime getInstance() {
        if (instance == null) {
            instance = new MeplusRuntime();
        }
        return instance;
    }

    /**
     * The current mask value is copied into the new application, so changing it later does not
     * affect apps already created.
     */
    public IMeplus registerApp(Context ctx, String appId, String platform, String pcAppId) {
        return new MeplusApplication(ctx, appId, platform, pcAppId, meplusConnectLimitation,
                mServiceReadyListener);
    }

    public void registerServiceListener(IMeplusServiceReadyListener listener) {
        synchronized (listenersLock) {
            listeners.addElement(listener);
        }
    }

    /**
     * Bits are only ever added. Passing LAN false, WAN true and cable false gives 2|4 = 6, and a
     * later call with true does not clear a bit.
     */
    public void setAppLimitation(boolean isLANEnable, boolean isWANEnable, boolean isCableEnable) {
        if (!isLANEnable) {
            meplusConnectLimitation |= LAN_MASK;
        }
        if (!isWANEnable) {
            meplusConnectLimitation |= WAN_MASK;
        }
        if (!isCableEnable) {
            meplusConnectLimitation |= CABLE_MASK;
        }
    }

    public void unregisterServiceListener(IMeplusServiceReadyListener listener) {
        synchronized (listenersLock) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Dispatch walks this copy, so a listener that unregisters itself during a callback does not
     * disturb the iteration.
     */
    @SuppressWarnings("unchecked")
    private Vector<IMeplusServiceReadyListener> snapshotListeners() {
        synchronized (listenersLock) {
            return new Vector<IMeplusServiceReadyListener>(listeners);
        }
    }

    private IMeplusServiceReadyListener mServiceReadyListener = new IMeplusServiceReadyListener() {

        @Override
        public void onDeviceDiscoveryServiceReady() {
            Log.d(TAG, "onDeviceDiscoveryServiceReady");
            // The lock is held through dispatch and the clear. Each listener therefore hears
            // discovery readiness once and is then removed, and a registration from another thread
            // waits until the clear is done.
            synchronized (listenersLock) {
                for (IMeplusServiceReadyListener listener : snapshotListeners()) {
                    listener.onDeviceDiscoveryServiceReady();
                }
                listeners.clear();
            }
        }

        @Override
        public void onSecurityServiceReady() {
            Log.d(TAG, "onSecurityServiceReady");
            // Unlike discovery, the security, sync and web-server events leave the listener list
            // unchanged.
            for (IMeplusServiceReadyListener listener : snapshotListeners()) {
                listener.onSecurityServiceReady();
            }
        }

        @Override
        public void onSyncServiceReady() {
            Log.d(TAG, "onSyncServiceReady");
            for (IMeplusServiceReadyListener listener : snapshotListeners()) {
                listener.onSyncServiceReady();
            }
        }

        @Override
        public void onWebServerServiceReady() {
            Log.d(TAG, "onWebServerServiceReady, size = "+listeners.size());
            for (IMeplusServiceReadyListener listener : snapshotListeners()) {
                Log.d(TAG, "caller "+listener.toString());
                listener.onWebServerServiceReady();
            }
        }
    };

}
