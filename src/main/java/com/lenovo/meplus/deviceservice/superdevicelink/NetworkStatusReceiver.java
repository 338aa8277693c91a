/*
 * Reacts to connectivity broadcasts by tearing the link down or starting it again. Any state other
 * than CONNECTED in the broadcast's networkInfo extra unregisters the link. When no usable data
 * network remains, it also tells every XMPP listener the network was lost and clears the
 * connection bits and known network devices. A CONNECTED broadcast that follows a disconnect
 * starts a new login through configServiceAndRun(true).
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.os.RemoteException;

public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String CLS = "NetworkStateReceiver: ";
    final SuperDeviceLinkService service;
    /**
     * Starts true, so a CONNECTED broadcast before any disconnect starts no login; a disconnect
     * clears it and the next reconnect sets it again.
     */
    private boolean isFirstBroadcast = true;
    
    public NetworkStatusReceiver(SuperDeviceLinkService aService) {
        service = aService;
    }
    
    /**
     * Returns the state from the networkInfo extra, or null when the extra is absent, which
     * onReceive treats as not connected.
     */
    private NetworkInfo.State isWifiNetworkAvailable(Intent intent) {
        Parcelable mNetworkInfo = intent.getParcelableExtra("networkInfo");
        if (mNetworkInfo != null) {
            final NetworkInfo networkInfo = (NetworkInfo) mNetworkInfo;
            return networkInfo.getState();
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (isWifiNetworkAvailable(intent) != NetworkInfo.State.CONNECTED) {
            service.mLog.printAndSave("superdevicelink1", CLS + "wifi state changed ----> disconnect");
            isFirstBroadcast = false;
            String type = service.checkAvailableNetworkType(context);
            // Mobile data counts as unusable while 3G stream control is on: type "mobile" with the
            // flag set, or type "none", takes this branch, and "wifi" skips it. Unregistering
            // below happens in every case.
            if ((service.isStreamControlled() && "mobile".equals(type)) || "none".equals(type)) {
            	service.mLog.printAndSave("superdevicelink1", 
                        CLS + "************ mobile network forbid access data network or no mobile network************ ");
                for (int i = 0; i < service.listeners.size(); i++) {
                    try {
                        service.mLog.printAndSave("superdevicelink1", "################listener : lose network ");
                        ((ISFXmppListener) service.listeners.get(i)).onLoseNetwork();
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }

                service.ClrLaunchParam();
                service.getLinkAPI().getLauncherService().clearAllNetworkDevices();
            }
            
            service.getLinkAPI().superDeviceUnregister(false, 0);
        } else {
        	service.mLog.printAndSave("superdevicelink1", CLS + "wifi state changed ----> connected");
            if (isFirstBroadcast == false) {
            	isFirstBroadcast = true;
            	service.mLog.printAndSave("superdevicelink1", 
                        CLS + "************ reconnect server *************");
            	service.configServiceAndRun(true);//reconnect server
            }
        }
 }
}
