/*
 * Connects the P2P proxy to the IMeplus device runtime and routes its control messages. initMeplus
 * fetches authentication data on a background thread, and its callback registers the app. Once the
 * runtime reports device discovery ready, the service, device, XMPP and message listeners are
 * attached and the local device id is recorded. Incoming requests on either listener are parsed
 * and dispatched by action: init and terminate go to P2PTaskManager, and accept goes to the local
 * server bound to the target port. Outgoing messages leave through sendMessage, and meplusLock
 * guards the shared meplus handle.
 */
package com.lenovo.androidp2p;

import android.content.Context;
import android.util.Log;

import com.lenovo.androidp2p.handler.LocalRequestServer;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.IMeplus.IDeviceListener;
import com.lenovo.meplus.deviceservice.IMeplus.IMessageListener;
import com.lenovo.meplus.deviceservice.IMeplus.IRequestListener;
import com.lenovo.meplus.deviceservice.IMeplus.IXmppListener;
import com.lenovo.meplus.deviceservice.MeplusDevice;
import com.lenovo.meplus.deviceservice.MeplusRuntime;
import com.lenovo.meplus.deviceservice.MeplusRuntime.IMeplusServiceReadyListener;

/**
 * 负责p2p通信消息的管理类，封装了与{@link IMeplus}的交互
 * 
 *
 */
public class P2PMsgManager {

	/**
	 * Created eagerly, so getInstance returns the same object every time and needs no locking.
	 */
	private static final P2PMsgManager mInstance = new P2PMsgManager();
	
	private static final String REALM = "meplus.lenovo.com";
	private static Context mContext;

	public static P2PMsgManager getInstance(){
		return mInstance;
	}

	private P2PMsgManager() {
	}

	/**
	 * getStData runs on a new thread so the caller is not blocked, and the listener passed in
	 * receives the result.
	 */
	private void launchLoginLenovo(Context context, OnAuthenListener listener) {
		final Context mcontext = context;
		final OnAuthenListener mlistener = listener;
		new Thread() {
			@Override
			public void run() {
				Debug.i("launchLoginLenovo start ...");
				PsAuthenServiceL.getStData(mcontext, REALM, mlistener, false);
			}
		}.start();
	}
	
	/**
	 * Null until onFinished registers the app, and null again after destroy; every read and write
	 * of it in this class happens under meplusLock.
	 */
	static IMeplus meplus;
	static Object meplusLock = new Object();
	/**
	 * Nothing is sent when meplus is not yet registered or rspMsg is null. Otherwise msg goes to
	 * the message's toDevID under the P2PPROXY app name.
	 */
	public static boolean sendMessage(P2PMessage rspMsg, String msg) {
		Debug.i("\nsendMessage(" + Thread.currentThread().getId() + ") <<<<<<\n" +  msg);
		boolean ret = false;
		
        synchronized (meplusLock) {
            if(meplus != null){
                if(rspMsg != null){
                    meplus.sendMessageToApp(rspMsg.getToDevID(), "P2PPROXY", msg);
                }
            }
        }
		Debug.i("sendMessage --(end)--");
		return ret;
	}
	
	/**
	 * Listeners are unregistered before the app itself, and the handle is cleared so later sends
	 * and ready callbacks see null. The service-ready listener is removed from the runtime outside
	 * the lock.
	 */
	public void destroy(){
        synchronized (meplusLock) {
            if(meplus != null){
                meplus.unregisterXmppListener(mXmppListener);
                meplus.unregisterMessageListener(mMessageListener);
                meplus.unregisterApplication();
                meplus = null;
            }
        }
        MeplusRuntime.getInstance().unregisterServiceListener(mServiceReadyListener);
	}
	
	public void initMeplus(final Context context){
		mContext = context;
		launchLoginLenovo(context, new OnAuthenListener() {
			
			@Override
			public void onFinished(boolean isSuccess, String stKey) {
				Debug.i("onFinished ... "+ isSuccess + " : "+stKey);
				synchronized (meplusLock) {
				    // Only one handle is ever registered, because setup is skipped when meplus
				    // already exists. Setup proceeds whether or not isSuccess is true.
				    if(meplus == null){
				        Debug.i("onFinished meplus init ...");
	                    // The ready listener is added before registerApp. A ready callback on
	                    // another thread blocks on meplusLock until meplus has been assigned
	                    // below.
	                    MeplusRuntime.getInstance().registerServiceListener(mServiceReadyListener);
	                    
	                    MeplusRuntime.getInstance().setAppLimitation(true, true, true);
	                    meplus = MeplusRuntime.getInstance().registerApp(context, "P2PPROXY", "appSignature",
	                           "P2PPROXY");
				    }
				}
				
			}
		});
	}
	
	IMeplusServiceReadyListener mServiceReadyListener = new IMeplusServiceReadyListener(){
        
        @Override
        public void onSyncServiceReady() {}
        @Override
        public void onWebServerServiceReady() {}
        @Override
        public void onSecurityServiceReady() {}
        // This is the only ready callback with work: it attaches the listeners and stores the
        // local device id, and does nothing if meplus is null.
        @Override
        public void onDeviceDiscoveryServiceReady() {
            Debug.i("ServiceReadyListener : onDeviceDiscoveryServiceReady()");
            synchronized (meplusLock) {
                if(meplus != null){
                    meplus.registerService("P2PPROXY","SERVICE", "P2PPROXY", true, mServiceListener);
                    
                    meplus.registerDeviceListener(mDeviceListener);
                    meplus.registerXmppListener(mXmppListener);
                    meplus.registerMessageListener(mMessageListener);

                    Debug.i("device id : " + meplus.getSelfDeviceId());
                    Utils.setLocalDeviceID(meplus.getSelfDeviceId());
                }
            }
        }
	};
	
	  IRequestListener mServiceListener = new IRequestListener(){
	        @Override
	        public void onRequestSendTo(String from, String to,
	                String clientName, String body) {
	            Debug.i("fromDeviceId : "+from+"\n    msg : "+body);
	            // Bodies that fail to parse are dropped, and the sender id becomes the reply
	            // address.
	            P2PMessage rspMsg = Utils.parseRequest(body);
	            if(rspMsg == null){
	                return;
	            }
	            rspMsg.initHeadField(from);
	            if(P2PMessage.ACTION_INIT.equals(rspMsg.getAction())){
	                P2PTaskManager.getInstance().onRecvInitInfo(rspMsg);
	            }else if(P2PMessage.ACTION_ACCEPT.equals(rspMsg.getAction())){
	                // An accept goes to the server registered for its target port, along with the
	                // local task id; an unknown port drops the message.
	                LocalRequestServer lrs = P2PInit.getServer(rspMsg.getTargetPort());
	                if(lrs != null){
	                    lrs.acceptWorking(rspMsg.getLocalTaskSid());
	                }
	            }else if(P2PMessage.ACTION_TERMINATE.equals(rspMsg.getAction())){
	                P2PTaskManager.getInstance().onRecvTerminateInfo(rspMsg);
	            }
	        }
	    };
	
	
	/**
	 * Device status changes are only logged.
	 */
	IDeviceListener mDeviceListener = new IDeviceListener(){

        @Override
        public void onOffline(MeplusDevice device, String connectType) {
            Log.i("lilong", device.getDeviceName() +" is: "+ device.getDeviceStatus()+" and connect type is: "+connectType);
        }
        @Override
        public void onOnline(MeplusDevice device, String connectType) {
            Log.i("lilong", device.getDeviceName() +" is:"+ device.getDeviceStatus()+" and connect type is: "+connectType);
        }
        @Override
        public void onSelfUpdate(MeplusDevice device) {
            Log.i("lilong", device.getDeviceName() +" onSelfUpdate:"+ device.getDeviceStatus());
        }
        @Override
        public void onUpdate(MeplusDevice device) {
            Log.i("lilong", device.getDeviceName() +" onUpdate:"+ device.getDeviceStatus());
        }
        
    };
    
    /**
     * XMPP status is only logged, and network loss is ignored.
     */
    IXmppListener mXmppListener = new IXmppListener(){
        @Override
        public void onNotifyXmppStatus(int status) {
            Debug.i("onNotifyXmppStatus : "+status);
        }
        @Override
        public void onLoseNetwork() {
            
        }
    };

    
	
	/**
	 * Dispatches by action exactly like mServiceListener, but receives through the message
	 * listener and logs the raw text first.
	 */
	IMessageListener mMessageListener = new IMessageListener(){
	    
        @Override
        public void onReceive(String fromDeviceId, String fromAppId,
                String toAppId, String request) {
            Debug.i("from : " + fromDeviceId+"  \n---- receive : " + request);
            String deviceId = fromDeviceId;
            if(fromDeviceId.contains("/")){
                String[] paramArray = fromDeviceId.split("/");
                deviceId = paramArray[1];
            }
            
            // A null request is logged and dropped before parsing.
            if (request == null) {
                Debug.d("XmppMessageListener : message is null ,please check ...");
              
                return;
            } else {
                Debug.d("XmppMessageListener :\n" + request + "\n\n");
                
                P2PMessage rspMsg = Utils.parseRequest(request);
                if(rspMsg != null){
                    // fromDeviceId becomes the reply address for any response to this message.
                    rspMsg.initHeadField(fromDeviceId);
                    
                    if(P2PMessage.ACTION_INIT.equals(rspMsg.getAction())){
                        P2PTaskManager.getInstance().onRecvInitInfo(rspMsg);
                    }else if(P2PMessage.ACTION_ACCEPT.equals(rspMsg.getAction())){
                        LocalRequestServer lrs = P2PInit.getServer(rspMsg.getTargetPort());
                        if(lrs != null){
                            lrs.acceptWorking(rspMsg.getLocalTaskSid());
                        }
                    }else if(P2PMessage.ACTION_TERMINATE.equals(rspMsg.getAction())){
                        P2PTaskManager.getInstance().onRecvTerminateInfo(rspMsg);
                    }
                }
            }
        }
        
    };

	
}
