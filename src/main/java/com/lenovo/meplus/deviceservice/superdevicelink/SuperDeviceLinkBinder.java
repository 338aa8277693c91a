/*
 * Implements the ISuperDeviceLink binder interface that client apps call, passing most calls on to
 * the service's link API or to helpers on SuperDeviceLinkService. Device queries pass straight
 * through, and the PC-access calls add the id and token from the service's static loginParam.
 * Messaging calls build their messages through the service's buildMessage or buildAndSendMessage,
 * which choose the route. Listener registrations go through rStore before they reach the link API
 * or the service's listener vectors. Limitation and 3G-control calls change state shared with the
 * service and may start a login through configServiceAndRun.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFCupClient;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFGeneralService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SuperDeviceLinkBinder extends ISuperDeviceLink.Stub {
    
    final SuperDeviceLinkService service;
    
    SuperDeviceLinkBinder(SuperDeviceLinkService aService) {
        service = aService;
    }
    
    @Override
    public List GetDeviceAliasList() {
        return service.getLinkAPI().GetDeviceAliasList();
    }

    @Override
    public List GetDeviceAliasListByService(String serviceId) {
        return service.getLinkAPI().GetDeviceAliasListByService(serviceId);
    }

    @Override
    public List GetDeviceIdList() {
        return service.getLinkAPI().GetDeviceIdList();
    }

    @Override
    public List GetDeviceIdListByService(String serviceId) {
        return service.getLinkAPI().GetDeviceIdListByService(serviceId);
    }

    @Override
    public SFDeviceInfo GetDeviceInfoById(String dstDeviceId) {
        return service.getLinkAPI().GetDeviceInfoById(dstDeviceId);
    }

    @Override
    public List GetDeviceInfoList() {
        return service.getLinkAPI().GetDeviceInfoList();
    }

    @Override
    public String GetDeviceIpById(String dstDeviceId) {
        return service.getLinkAPI().GetDeviceIpById(dstDeviceId);
    }

    @Override
    public String GetDevicePortById(String dstDeviceId) {
        return service.getLinkAPI().GetDevicePortById(dstDeviceId);
    }

    @Override
    public List GetInitialDeviceInfoList() {
        return service.getLinkAPI().GetInitialDeviceInfoList();
    }

    /**
     * loginParam[1] (token) is passed first and loginParam[0] (id) second, the same order used by
     * cancelAuthorizedPc, queryAuthorizedPc, refusePcAccess and getVerifyCode.
     */
    @Override
    public String authorizePcAccess(String pcUid, int ttl) {
        return service.getLinkAPI().authorizePcAccess(
                SuperDeviceLinkService.loginParam[1], SuperDeviceLinkService.loginParam[0], getSelfDeviceId(), pcUid,
                ttl);
    }

    /**
     * Sends msg to each device id through sendMessage and ignores the per-device results; it
     * returns 0 whether or not any device was reached or the list was empty.
     */
    @Override
    public int broadcastMessage(String appId, String msg, int forceMask){
        List deviceList = service.getLinkAPI().GetDeviceIdList();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
            	sendMessage((String) deviceList.get(i), appId, msg, forceMask);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same as broadcastMessage but with an explicit service name; registerService,
     * registerServiceWithPort and unregisterService use it to announce service changes to every
     * device.
     */
    @Override
    public int broadcastMessageEx(String appId, String serviceId, String msg, int forceMask) {
        List deviceList = service.getLinkAPI().GetDeviceIdList();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
            	sendMessageEx((String) deviceList.get(i), appId, serviceId, msg, forceMask);
            }
            return 0;
        }
        return 0;
    }
    
    @Override
    public String cancelAuthorizedPc(String pcUid) {
        return service.getLinkAPI().cancelAuthorizedPc(
                SuperDeviceLinkService.loginParam[1], SuperDeviceLinkService.loginParam[0], getSelfDeviceId(), pcUid);
    }

    /**
     * Updates the app's entry in limitMgr and recomputes gLimitation. If the new value is
     * numerically larger, the link is unregistered at that level; for example, going from 0 to 4
     * unregisters and going from 4 to 2 does not. Each channel that no registered app leaves open
     * is then cleared from the self device's connect method, and a login is started without a full
     * unregister.
     */
    @Override
    public void changeAppsLimitation(String appId, int limit, boolean more_restriction){
    	int oldLimit = service.gLimitation;
        service.limitMgr.changeAppLimitation(appId, limit, more_restriction);
        service.gLimitation = service.limitMgr.getLimitation();
        
        if (oldLimit < service.gLimitation){//unregister if more restriction added
        	service.getLinkAPI().superDeviceUnregister(false, service.gLimitation);
        }
        service.mLog.printAndSave("superdevicelink1",
                "change app " + appId + " into new limit: " + service.gLimitation);
        // Each count is the number of apps whose limit leaves that channel open. When a count is
        // zero, the connect method is ANDed with the other two bits; for example, a zero cable
        // count keeps only the LAN and WAN bits.
        if (service.limitMgr.getCableCount() == 0) {
            int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                    & (SFDeviceInfo.CONNECT_TYPE_LAN | SFDeviceInfo.CONNECT_TYPE_WAN);
            service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
        }
        if (service.limitMgr.getLanCount() == 0) {
            int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                    & (SFDeviceInfo.CONNECT_TYPE_USB | SFDeviceInfo.CONNECT_TYPE_WAN);
            service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
        }
        if (service.limitMgr.getWanCount() == 0) {
            int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                    & (SFDeviceInfo.CONNECT_TYPE_USB | SFDeviceInfo.CONNECT_TYPE_LAN);
            service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
        }
        // false means no unregister first; the call returns at once if a login thread is already
        // running.
        service.configServiceAndRun(false);
    }

    /**
     * Acts only when removeAppsLimitation returns a nonzero map size. Removing the last app
     * therefore leaves gLimitation and the connect method as they were. An unknown app id with
     * other apps still present recomputes and masks as usual.
     */
    @Override
    public void clrAppsLimitation(String appId, int limit) {
    	int oldLimit = service.gLimitation;
        if (service.limitMgr.removeAppsLimitation(appId) != 0) {
            service.gLimitation = service.limitMgr.getLimitation();
        	if (oldLimit < service.gLimitation){// unregister if more restriction added
        		service.getLinkAPI().superDeviceUnregister(false, service.gLimitation);
        	}
            if (service.limitMgr.getCableCount() == 0) {
                int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                        & (SFDeviceInfo.CONNECT_TYPE_LAN | SFDeviceInfo.CONNECT_TYPE_WAN);
                service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
            }
            if (service.limitMgr.getLanCount() == 0) {
                int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                        & (SFDeviceInfo.CONNECT_TYPE_USB | SFDeviceInfo.CONNECT_TYPE_WAN);
                service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
            }
            if (service.limitMgr.getWanCount() == 0) {
                int newStat = (service.getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod())
                        & (SFDeviceInfo.CONNECT_TYPE_USB | SFDeviceInfo.CONNECT_TYPE_LAN);
                service.getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(newStat);
            }
        }
    }

    /**
     * Returns 0 at once; the work runs on a new thread that polls every second until no login
     * thread is running, so the teardown waits for a registration in progress.
     */
    @Override
    public int disable3GNetDiscover(){
    	new Thread(new Runnable() {

            @Override
            public void run() {

                while (service.getLoginThreadProtectFlag() == true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    service.mLog.printAndSave("superdevicelink1", 
                            "wait for login complete so that disable 3G Streaming");
                }
                String networkType = service.checkAvailableNetworkType(service.context);
                // The link is torn down now only when mobile data is the active network. On wifi
                // only the flag and the preference change, and startCore and NetworkStatusReceiver
                // read the flag at later mobile logins.
                if (networkType.equals("mobile")) {
                	service.ClrLaunchParam();
                	service.getLinkAPI().getLauncherService().clearAllNetworkDevices();
                	service.getLinkAPI().superDeviceUnregister(false, 0);
                
                	for (int i = 0; i < service.listeners.size(); i++) {
                		try {
                			service.mLog.printAndSave("superdevicelink1", "################listener : lose network ");
                			((ISFXmppListener) service.listeners.get(i)).onLoseNetwork();
                		} catch (RemoteException ex) {
                			ex.printStackTrace();
                		}
                	}
                }
                // 3G-control listeners are told the change is complete whichever network is
                // active.
                for (int i = 0; i < service.mobileListeners.size(); i++) {
                    try {
                    	service.mLog.printAndSave("superdevicelink1", "################listener : 3G data disabled ");
                        ((ISF3GCtrlListener) service.mobileListeners.get(i)).onChangeComplete();
                    }catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
                
                // The flag is set after any teardown and stored under "3GCtrl"; commit writes the
                // preference synchronously on this worker thread.
                service.mobileStreamControlFlag = true;
                SharedPreferences.Editor editor = service.mPrefs.edit();
                editor.putBoolean("3GCtrl", true);
                editor.commit();
             }
        }).start();

        return 0;
    	
    }

    /**
     * Mirror of disable3GNetDiscover. It waits for any login thread, starts a login only when
     * mobile is the active network, notifies the 3G-control listeners, then clears the flag and
     * stores false under "3GCtrl".
     */
    @Override
    public int enable3GNetDiscover(){
    	new Thread(new Runnable() {

            @Override
            public void run() {

                
                while (service.getLoginThreadProtectFlag() == true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    service.mLog.printAndSave("superdevicelink1", 
                            "wait for login complete so that enable 3G Streaming");
                }
                String networkType = service.checkAvailableNetworkType(service.context);
                if (networkType.equals("mobile")) {
                	service.configServiceAndRun(false);
                }
                
                 for (int i = 0; i < service.mobileListeners.size(); i++) {
                    try {
                         service.mLog.printAndSave("superdevicelink1", "################listener : 3G data enabled ");
                        ((ISF3GCtrlListener) service.mobileListeners.get(i)).onChangeComplete();
                    }catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
                
                service.mobileStreamControlFlag = false;
                SharedPreferences.Editor editor = service.mPrefs.edit();
                editor.putBoolean("3GCtrl", false);
                editor.commit();
             }
        }).start();

        return 0;
    	
    }

    @Override
    public int get3GNetDiscoverStatus(){
        return service.mobileStreamControlFlag?1:0;    
    }

    @Override
    public String getAccessToken(String uid, String token) {
        return service.getLinkAPI().getAccessToken(uid, token, getSelfDeviceId());
    }

    /**
     * Returns a JSON object whose "id" and "token" come from loginParam[0] and loginParam[1].
     */
    @Override
    public String getAccount(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", SuperDeviceLinkService.loginParam[0]);
            obj.put("token", SuperDeviceLinkService.loginParam[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getSelfDeviceId() {
        return service.getLinkAPI().getSelfDeviceId();
    }
    
    /**
     * Needs an authenticated XMPP session and the "refreshed" preference. Otherwise it reloads the
     * server settings, starts a login and returns null, and the caller has to try again.
     */
    @Override
    public String getVerifyCode(String accessToken) {
        String verifyCode = null;
        if(!service.mSmackable.isAuthenticated()||!service.mPrefs.getBoolean("refreshed", false)){
            service.mLog.printAndSave("superdevicelink1", 
                    "SuperDeviceLinkService: Not login to server due to no id/token, please try again later");
            service.setLoginParam();
            service.configServiceAndRun(false);
            return null;
        }else {
            String result = service.getLinkAPI().getVerifyCode(SuperDeviceLinkService.loginParam[1], 
                SuperDeviceLinkService.loginParam[0], getSelfDeviceId());
            // The reply is read as a JSON object with "result" and a "data" object. A result of
            // "0" returns data.randCode. A reply without "data" throws JSONException, which is
            // caught, and null is returned.
            JSONTokener jsonTokener = new JSONTokener(result);
            try {
                JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                String result_code = jsonObj.optString("result");
                JSONObject jsonData_for_get = jsonObj.getJSONObject("data");
                if (result_code.equals("0")) {
                    return jsonData_for_get.optString("randCode");
                }else {
                    String errorCode = jsonData_for_get.optString("errorCode");
                    if(errorCode!=null && errorCode.equals("20108")) {
                        //the access token is out of date
                        service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService:  The Access token is out of date, stop login server");
                        // Clearing the stored credentials and the refreshed flag sends later calls
                        // into the not-logged-in branch above. setLoginParam reloads only the
                        // server settings and the device id, so loginParam[0] and loginParam[1]
                        // keep their values.
                        SharedPreferences.Editor editor = service.mPrefs.edit();
                        editor.putString("userID", "");
                        editor.putString("accessToken", "");
                        editor.putString("refreshToken", "");
                        editor.putBoolean("refreshed", false);
                        editor.commit();
                        
                        service.setLoginParam();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return verifyCode;
    }

    /**
     * Stores the id and token in loginParam and in the preferences, with an empty refresh token
     * and refreshed=true, which getVerifyCode requires. It then rebuilds the self device info and
     * starts a login without unregistering.
     */
    @Override
    public void login(String id, String token){
        Log.i("superdevicelink1", "login XMPP");
        SuperDeviceLinkService.loginParam[0] = id;
        SuperDeviceLinkService.loginParam[1] = token;
        
        //write id and token into local preference
        SharedPreferences.Editor editor = service.mPrefs.edit();
        editor.putString("userID", SuperDeviceLinkService.loginParam[0]);
        editor.putString("accessToken", token);
        editor.putString("refreshToken", "");
        editor.putBoolean("refreshed", true);
        editor.commit();
        
        // Must run after loginParam is updated so that the self device info carries the new id.
        service.SetLaunchParam(SuperDeviceLinkService.loginParam);
        service.configServiceAndRun(false);
    }
    
    /**
     * push, request and response differ only in the message class. buildMessage fills in the
     * addresses, the route and the content argument, and the link API's result is returned.
     */
    @Override
    public int push(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content){
    	SFPushMsg msg = new SFPushMsg();
        service.buildMessage(msg, fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
        
        service.mLog.printAndSave("superdevicelink1", 
                "PUSH from:  " + msg.m_from + " to:  " + msg.m_to + " Channel: " + msg.msgType);
        return service.getLinkAPI().push(msg);
    }

    @Override
    public String queryAuthorizedPc(){
        return service.getLinkAPI().queryAuthorizedPc(
                SuperDeviceLinkService.loginParam[1], SuperDeviceLinkService.loginParam[0], getSelfDeviceId());
    }
    
    @Override
    public String refusePcAccess(String pcUid) {
        return service.getLinkAPI().refusePcAccess(
                SuperDeviceLinkService.loginParam[1], SuperDeviceLinkService.loginParam[0], getSelfDeviceId(), pcUid);
    }
    
    
    @Override
    public void register3GCtrlListener(ISF3GCtrlListener callback)
    throws RemoteException {
    	service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService: register3GCtrlListener");
    	
        // Kept both in rStore and in mobileListeners, which the 3G enable and disable threads
        // notify.
        service.rStore.save3GCtrlListener(callback);
        service.mobileListeners.addElement(callback);
    }	

    @Override
    public int registerClient(String type, ISFGeneralResponseListener callback) {
        // Unimplemented yet
        return 0;
    }

    /**
     * Wraps the callback in an SFCupClient that holds the service, then registers it under
     * clientName; always returns 0.
     */
    @Override
    public int registerCupClient(String clientName, ISFGeneralResponseListener callback) {
        SFCupClient client = new SFCupClient(service.context, clientName, callback, service);
        service.getLinkAPI().registerClient(client, clientName);
        return 0;
    }

    /**
     * rStore decides whether the callback is accepted; a false return skips registration with the
     * link API.
     */
    @Override
    public void registerDeviceListener(ISFDeviceListener callback) throws RemoteException {
    	service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService: register device listener");
        // Register Callbacks
        if (!(service.rStore.saveDeviceListener(callback))) {
            return;
        }
        service.getLinkAPI().registerDeviceListener(callback);
    }

    @Override
    public void registerMessageListener(ISFMessageListener callback) {
        service.getLinkAPI().registerMessageListener(callback);
    }

    /**
     * Returns -1 when a service with that name already exists. Otherwise it registers an
     * SFGeneralService marked online and replaces SrvInfoList with that single info entry. It then
     * broadcasts a service_change JSON notice, with app id and service "launch_service", to every
     * known device.
     */
    @Override
    public int registerService(String serviceName, String serviceType, String serviceId, boolean isSecure,
            ISFGeneralRequestListener callback) {
        if (!service.getLinkAPI().isServiceExist(serviceName)) {
            SFBaseService instance = new SFGeneralService(serviceName, serviceId, "online", serviceType, callback);
            service.getLinkAPI().registerService(instance);
            service.SrvInfoList.clear();
            service.SrvInfoList.add(instance.SrvInfo);
            // send service change notice via sendMessage to every devices here
            String msg = null;
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "service_change");
                obj.put("service_name", serviceName);
                obj.put("service_id", serviceId);
                obj.put("service_type", serviceType);
                obj.put("service_url", "");
                obj.put("service_status", "online");
                msg = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            service.mLog.printAndSave("superdevicelink1", "before broadcast :::::::: " + serviceName);
            broadcastMessageEx("launch_service", "launch_service", msg, 0);
            service.mLog.printAndSave("superdevicelink1", "after broadcast :::::::: " + serviceName);
        } else {
            service.mLog.printAndSave("superdevicelink1", "the service " + serviceName
                    + "is already exist, refused appcall");
            return -1;
        }
        return 0;
    }

    /**
     * Same as registerService, but it also sets the data and command ports. It adds data_port and
     * command_port to the notice only when they are positive; for example, dataPort 0 with
     * commandPort 8000 sends only command_port.
     */
    @Override
    public int registerServiceWithPort(String serviceName, String serviceType, String serviceId, boolean isSecure,
            ISFGeneralRequestListener callback,int dataPort,int commandPort) {
        if (!service.getLinkAPI().isServiceExist(serviceName)) {
            SFBaseService instance = new SFGeneralService(serviceName, serviceId, "online", serviceType, callback);
            instance.SrvInfo.setDataPort(dataPort);
            instance.SrvInfo.setCommandPort(commandPort);
            service.getLinkAPI().registerService(instance);
            service.SrvInfoList.clear();
            service.SrvInfoList.add(instance.SrvInfo);
            // send service change notice via sendMessage to every devices here
            String msg = null;
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "service_change");
                obj.put("service_name", serviceName);
                obj.put("service_id", serviceId);
                obj.put("service_type", serviceType);
                obj.put("service_url", "");
                obj.put("service_status", "online");
                if(dataPort>0){
                	obj.put("data_port", dataPort);
                }
                if(commandPort>0){
                	obj.put("command_port", commandPort);
                }
                msg = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            service.mLog.printAndSave("superdevicelink1", "before broadcast :::::::: " + serviceName);
            broadcastMessageEx("launch_service", "launch_service", msg, 0);
            service.mLog.printAndSave("superdevicelink1", "after broadcast :::::::: " + serviceName);
        } else {
            service.mLog.printAndSave("superdevicelink1", "the service " + serviceName
                    + "is already exist, refused appcall");
            return -1;
        }
        return 0;
    }

    /**
     * Only callbacks that rStore accepts are added to listeners, which receive login status and
     * network loss.
     */
    @Override
    public void registerXmppListener(ISFXmppListener callback) throws RemoteException {
        if (!(service.rStore.saveXMPPListener(callback))) {
            return;
        }
        service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService: registerXmppListener "
                + callback.toString());
        service.listeners.addElement(callback);
    }

    @Override
    public int request(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content) {
        SFReqMsg msg = new SFReqMsg();
        service.buildMessage(msg, fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
        
        service.mLog.printAndSave("superdevicelink1", 
                "Request from:  " + msg.m_from + " to:  " + msg.m_to +  " Channel: " + msg.msgType);
        // syncRequest calls this while holding the service monitor.
        return service.getLinkAPI().request(msg);
    }

    @Override
    public int response(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content) {
        SFRespMsg msg = new SFRespMsg();
        service.buildMessage(msg, fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
        
        service.mLog.printAndSave("superdevicelink1", 
                "Response from:  " + msg.m_from + " to:  " + msg.m_to +  " Channel: " + msg.msgType);
        return service.getLinkAPI().response(msg);
    }
       
    @Override
    public int sendMessage(String deviceId, String appId, String msg, int forceMask){
        return service.buildAndSendMessage(deviceId, appId, "message_service", msg, forceMask);
    }

    @Override
    public int sendMessageEx(String deviceId, String appId, String serviceName, String msg, int forceMask){
        return service.buildAndSendMessage(deviceId, appId, serviceName, msg, forceMask);
    }
    

    @Override
    public int sendWakeupMessage(String appId, String serviceName, String deviceId, String toUid, String msg) {
        SFReqMsg wakeupMsg = new SFReqMsg();
        // The from address is this device's own id from getSelfLenovoId and its device id, joined
        // by "@".
        wakeupMsg.m_from = service.getLinkAPI().getSelfLenovoId() + "@" + service.getLinkAPI().getSelfDeviceId();
        // With no uid given, the id mapped to deviceId is used; a null or empty result returns
        // 10004 without sending.
        if (toUid == null) {
            toUid = service.getLinkAPI().GetLenovoIdByDeviceId(deviceId);
        }
        int status = 0;
        if (TextUtils.isEmpty(toUid)) {
            status = 10004;
        } else {
            toUid = toUid.replace("@", "\\40");
            wakeupMsg.m_to = toUid + "@" + deviceId;
            // The message type is fixed here rather than chosen by optimumRoute.
            wakeupMsg.msgType = "1";
            wakeupMsg.m_pClientName = appId;
            wakeupMsg.m_pServiceName = serviceName;
            wakeupMsg.m_appId = appId;
            wakeupMsg.m_args.add(msg);

            service.mLog.printAndSave("superdevicelink1", "wakeup from:  " + wakeupMsg.m_from + " to:  "
                    + wakeupMsg.m_to);
            status = service.getLinkAPI().sendWakeUpMessage(wakeupMsg);
        }
        return status;
    }

    /**
     * Adds an entry only for an app not yet in limitMgr. gLimitation is recomputed, but unlike
     * changeAppsLimitation it neither unregisters nor changes the connect method.
     */
    @Override
    public void setAppsLimitation(String appId, int limit){
        service.limitMgr.createAppsLimitation(appId, limit);
        service.gLimitation = service.limitMgr.getLimitation();
        service.mLog.printAndSave("superdevicelink1",
                "add new app " + appId + " for new limit: " + service.gLimitation);
    }

    /**
     * Sends the request, then waits on the service monitor for up to timeout seconds. The wait
     * ends when onInitSendComplete, onGetBoxInfo or onDeleted stores a result in a static field
     * and calls notifyAll. The monitor is taken before the request so that a quick callback cannot
     * notify before the wait starts. The return value is the static field that matches the action
     * in content; after a timeout it is whatever that field last held.
     */
    @Override
    public String syncRequest(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content, int timeout) {
        try {
            synchronized (service) {
                request(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
                service.mLog.printAndSave("superdevicelink1", 
                        "standalone service waiting for cup response");
                // timeout is in seconds, so 5 waits at most 5000 ms and 0 waits with no limit;
                // wait releases the monitor so that the callback can enter.
                service.wait(timeout * 1000L);
            }
            JSONTokener jsonTokener = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String action = jsonObject.getString("action");
            if ("download".equalsIgnoreCase(action) || "upload".equalsIgnoreCase(action)) {
                // The task id is the text before the first ":" in the callback status, so "123:x"
                // gives "123"; a leading "-" marks failure, as in the INTERNAL_ERROR default.
                String[] taskStr_array = SuperDeviceLinkService.cupNewTaskId.split(":");
                String task_id = taskStr_array[0];
                if (!task_id.startsWith("-")) {
                    service.mLog.printAndSave("superdevicelink1",
                            "SuperDeviceLinkService: Created new task: " + task_id + " and return ");
                } else {
                    service.mLog.printAndSave("superdevicelink1", "failed to get taskId: " + 
                            SuperDeviceLinkService.cupNewTaskId);
                }
                // Reset so that a later call that times out does not return this task id again.
                SuperDeviceLinkService.cupNewTaskId = "-65535";
                return task_id;
            }else if("getMyboxUserInfo".equalsIgnoreCase(action)){
                return SuperDeviceLinkService.cupBoxInfo;
            }else if("delete".equalsIgnoreCase(action)){
                return SuperDeviceLinkService.cupDelStatus;
            } else {
                service.mLog.printAndSave("superdevicelink1", "no corresponding action");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void unregister3GCtrlListener(ISF3GCtrlListener callback) throws RemoteException {
        // Only a non-null instance returned by rStore is removed from mobileListeners.
        ISF3GCtrlListener instance = service.rStore.remove3GCtrlListener(callback);
        if (instance == null) {
            return;
        }
        service.mobileListeners.removeElement(instance);
    }

    @Override
    public int unregisterCupClient(String clientName) {
        service.getLinkAPI().unregisterClient(clientName);
        return 0;
    }

    @Override
    public void unregisterDeviceListener(ISFDeviceListener callback) throws RemoteException {
        service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService: unregister device listener");
        ISFDeviceListener instance = service.rStore.removeDeviceListener(callback);
        if (instance == null) {
            return;
        }
        service.getLinkAPI().unregisterDeviceListener(instance);
    }

    @Override
    public void unregisterMessageListener(ISFMessageListener callback) {
        service.mLog.printAndSave("superdevicelink1", "SuperDeviceLinkService: unregister message listener");
        service.getLinkAPI().unregisterMessageListener(callback);
    }

    /**
     * Unregisters the service and broadcasts an offline service_change notice. service_id carries
     * the name because no id is passed in. SrvInfoList is left as it is, and the method always
     * returns 0.
     */
    @Override
    public int unregisterService(String serviceName) {
        service.getLinkAPI().unregisterService(serviceName);
        service.mLog.printAndSave("superdevicelink1", "unregisterService: " + serviceName);
        // send service change notice via sendMessage to every devices here
        String msg = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "service_change");
            obj.put("service_name", serviceName);
            obj.put("service_id", serviceName);
            obj.put("service_status", "offline");
            msg = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        broadcastMessageEx("launch_service", "launch_service", msg, 0);
        return 0;
    }

    /**
     * Removes from listeners only the instance that rStore returns; null means nothing is removed.
     */
    @Override
    public void unregisterXmppListener(ISFXmppListener callback) throws RemoteException {
        ISFXmppListener instance = service.rStore.removeXMPPListener(callback);
        if (instance == null) {
            return;
        }
        service.listeners.removeElement(instance);
    }
}
