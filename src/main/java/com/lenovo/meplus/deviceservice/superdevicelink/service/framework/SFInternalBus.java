/*
 * Fallback bus that accepts every message and drops it. Each send or request method only logs and
 * returns 0, or null for the peer request, and doCommand does nothing.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

public class SFInternalBus extends SFBaseBus{
    private final static String TAG = "superdevicelink1";

    private final static String CLS = "InternalBus";
    private LogUtils mLog = LogUtils.getLogUtils();
    
    /**
     * Stored by setCallback but never read inside this class.
     */
    SFMessageCallback m_pCallback = null;
    
    @Override
    public void setCallback(SFMessageCallback callback){
    	m_pCallback = callback;
    }
    
    @Override
    public void exit(boolean force){
    	mLog.printAndSave(TAG, CLS +"exit internal bus");
    }
    
    @Override
    public void doCommand(String strCommand){
    	
    }
    
    /**
     * Logs that the push was dropped and returns 0 without forwarding it.
     */
    @Override
    public int push(SFPushMsg pPush){
    	mLog.printAndSave(TAG, CLS+"~PUSH~ "+ "drop into internal bus, all channel with other device  is inactive");
    	
    	return 0;
    }
    
    @Override
    public int request(SFReqMsg pReq){
    	mLog.printAndSave(TAG, CLS+"~REQUEST~ "+ "drop into internal bus, all channel with other device  is inactive");

    	return 0;
    }

    /**
     * Returns null, so callers get no peer device information from this bus.
     */
    @Override
    public SFDeviceInfo request(SFReqMsg pReq, String strPeerUid){
    	mLog.printAndSave(TAG, CLS+"~REQUEST~ "+ "drop into internal bus, all channel with other device  is inactive");

    	return null;
    }
    
    @Override
    public int response(SFRespMsg pResp){
    	mLog.printAndSave(TAG, CLS+"~RESPONSE~ "+ "drop into internal bus, all channel with other device is inactive");
    	
    	return 0;
    }
    
    @Override
    public int sendMessage(SFChatMsg pChat){
    	mLog.printAndSave(TAG, CLS+"~SEND MESSAGE~ "+ "drop into internal bus, all channel to outside is inactive");
    	
    	return 0;
    }
}
