/*
 * Entry point an app uses to start and stop the device link, look up other devices, and send
 * messages. superDeviceInit must run first. It builds the virtual bus and the launch and message
 * services, registers them with the service and client managers, links them to the bus both ways,
 * and sets up auth and the device cache. superDeviceRegister then logs the buses in from a string
 * array, and superDeviceUnregister logs all or some of them out. Device lookups read the launch
 * service's device map; messaging calls go to the virtual bus, and auth calls go to MagicAuth.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.LocalDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.Smackable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SuperDeviceLinkAPI {
	private static final String CLS = "SuperDeviceLinkAPI: ";
	private static final String Version = "1.0.0";//本库版本号
	
	private static final String TAG = "superdevicelink1"; 
	private LogUtils mLog = LogUtils.getLogUtils();
	private SFVirtualBus m_pVirtualBus = null;
	private SFLaunchService launchService= null;
	private SFMessageService messageService = null;
	private DeviceCache deviceCache = null;
	private MagicAuth mMagicAuth = null;

	public SuperDeviceLinkAPI()
	{
		
	}
	
	private String getSelfAlias()
	{
		return launchService.getSelfDevInfo().m_deviceAlias;
	}
	
	/**
	 * Returns the virtual bus's status array itself, so its slots reflect later changes too.
	 */
	private int[] localDeviceLogin(boolean busLogin, String server, String port,
	        String boshPort, String domain, String username, 
	        String password, String resource, Smackable smackable, int limitation)
	{
	    return m_pVirtualBus.busConnect(busLogin, server, port, boshPort, domain, username, password,
	            resource, smackable, limitation);
	}
	
	/**
	 * The device cache is cleared and dropped only when the service is also disconnected.
	 */
	private void localDeviceLogout(boolean needDisconectService)
	{
		if (m_pVirtualBus != null)
		m_pVirtualBus.busExit(needDisconectService);
		
		if (needDisconectService) {
		    clean();
		}

	}
	
	/**
	 * disc is a bit mask: 1 disconnects bus "1", 2 disconnects "2", 4 disconnects "4". For
	 * example, disc 3 disconnects "1" and "2". Exit-time service disconnect never happens on this
	 * path.
	 */
	private void localDevicePartialLogout(int disc)
	{
		if (m_pVirtualBus != null)
		{
			if ((disc & 1) != 0) {
				m_pVirtualBus.busDisconnect("1");
			}

		    if ((disc & 2) != 0) {
			    m_pVirtualBus.busDisconnect("2");
		    }

		    if ((disc & 4) != 0) {
			    m_pVirtualBus.busDisconnect("4");
		    }
		}
	}
	
	/**
	 * Adds one alias per map entry in the map's iteration order, so two devices sharing an alias
	 * appear twice.
	 */
	public ArrayList GetDeviceAliasList( )
	{
		HashMap map = launchService.getDeviceList();
		Iterator it =  map.keySet().iterator();
		SFDeviceInfo deviceInfo;
		ArrayList devices = new ArrayList();
		while(it.hasNext())
		{
	        deviceInfo = (SFDeviceInfo)map.get(it.next());
	        devices.add(deviceInfo.m_deviceAlias);
		}
		return devices;
	}

    /**
     * Ignores serviceName and returns a new empty list.
     */
    public ArrayList GetDeviceAliasListByService(String serviceName)
    {
    	ArrayList devices = new ArrayList();
    	return devices;    	
    }
    
    public ArrayList GetDeviceIdList()
	{
		HashMap map = launchService.getDeviceList();
		Iterator it =  map.keySet().iterator();
		SFDeviceInfo deviceInfo;
		ArrayList devices = new ArrayList();
		while(it.hasNext())
		{
	        deviceInfo = (SFDeviceInfo)map.get(it.next());
	        devices.add(deviceInfo.m_pDeviceId);
		}
		return devices;
	}
	
    /**
     * Ignores serviceName and returns a new empty list.
     */
    public ArrayList GetDeviceIdListByService(String serviceName)
    {
    	ArrayList devices = new ArrayList();
    	return devices;    	
    }
    
	/**
	 * A null id gives null. The own id matches case-insensitively, but other ids need an exact key
	 * in the device map; an unknown id gives null.
	 */
	public SFDeviceInfo GetDeviceInfoById(String id)
	{
		SFDeviceInfo device = null;
		if(id != null)
	    {
	        if(id.equalsIgnoreCase(getSelfDeviceId()))
	        {
	        	device = launchService.getSelfDevInfo();
	        }
	        else
	        {
	            HashMap map = launchService.getDeviceList();
	            if(map.containsKey(id))
	            {
	            	device = (SFDeviceInfo)map.get(id);	
	            }
	        }
	    }
		
		return device;
	}
	
	public ArrayList GetDeviceInfoList( )
	{
		HashMap map = launchService.getDeviceList();
		Iterator it =  map.keySet().iterator();
		SFDeviceInfo deviceInfo;
		ArrayList devices = new ArrayList();
		while(it.hasNext())
		{
	        deviceInfo = (SFDeviceInfo)map.get(it.next());
	        devices.add(deviceInfo);
		}
		return devices;
	}
	
	/**
	 * id must not be null, because equalsIgnoreCase is called on it. Unknown ids return null.
	 */
	public String GetDeviceIpById(String id)
	{
		String ip = null;
	    if(id.equalsIgnoreCase(getSelfDeviceId()))
	    {
	        ip = launchService.getSelfDevInfo().m_ip;
	    }
	    else
	    {
	        HashMap map = launchService.getDeviceList();
	        if(map.containsKey(id))
	        {
	        	ip = ((SFDeviceInfo)map.get(id)).m_ip;	
	        }
	    }
	    return ip;
	}
	
	public String GetDevicePortById(String id)
	{
		String port = null;
	    if(id.equalsIgnoreCase(getSelfDeviceId()))
	    {
	    	port = launchService.getSelfDevInfo().m_port;
	    }
	    else
	    {
	        HashMap map = launchService.getDeviceList();
	        if(map.containsKey(id))
	        {
	        	port = ((SFDeviceInfo)map.get(id)).m_port;
	        }
	    }
	    return port;
	}
	
    /**
     * Reads the launch service's initial device map rather than the current device list.
     */
    public ArrayList GetInitialDeviceInfoList( )
    {
	    HashMap map = launchService.getInitialDeviceList();
	    Iterator it =  map.keySet().iterator();
	    SFDeviceInfo deviceInfo;
	    ArrayList devices = new ArrayList();
	    while(it.hasNext())
	    {
	        deviceInfo = (SFDeviceInfo)map.get(it.next());
	        devices.add(deviceInfo);
	    }
		
	    return devices;
    }	
    
    /**
     * For other devices, an unknown id or an empty stored value becomes a fixed placeholder
     * string. For the own id, the stored value is returned as is, even when empty.
     */
    public String GetLenovoIdByDeviceId(String id)
	{
		String lenovoId = null;
	    if(id.equalsIgnoreCase(getSelfDeviceId()))
	    {
	        lenovoId = launchService.getSelfDevInfo().m_pLenovoId;
	    }
	    else
	    {
	        HashMap map = launchService.getDeviceList();
	        if(map.containsKey(id))
	        {
	        	lenovoId = ((SFDeviceInfo)map.get(id)).m_pLenovoId;	
	        }
	        if (TextUtils.isEmpty(lenovoId)) {
	        	lenovoId = "LENOVO_NULL_ID";
	        }
	    }
	    return lenovoId;
	}
	
	/**
	 * All MagicAuth calls need superDeviceInit to have set mMagicAuth; their string results pass
	 * through unchanged.
	 */
	public String authorizePcAccess(String accessToken, String userId, String deviceId, String permitDeviceId, int remember) {
        return mMagicAuth.authorizePcAccess(accessToken, userId, deviceId, permitDeviceId, remember);    		
	}
	
	public String cancelAuthorizedPc(String accessToken, String userId, String deviceId, String unrememberDeviceId) {
        return mMagicAuth.cancelAuthorizedPc(accessToken, userId, deviceId, unrememberDeviceId);    		
	}
	
	public String createAccount(String deviceId) {
        return mMagicAuth.createAccount(deviceId);    		
	}
	
	public String getAccessToken(String refreshToken, String userId, String deviceId) {
	    return mMagicAuth.getAccessToken(refreshToken, userId, deviceId);		
	}
	
	public SFLaunchService getLauncherService()
	{
	    return launchService;	
	}

	public String getSelfDeviceId()
	{
	    return launchService.getSelfDevInfo().m_pDeviceId;	
	}
	
	/**
	 * Unlike the own-id branch of GetLenovoIdByDeviceId, an empty value here is replaced with the
	 * placeholder.
	 */
	public String getSelfLenovoId()
	{
		String selfId = launchService.getSelfDevInfo().m_pLenovoId;
	    if (TextUtils.isEmpty(selfId)) {
	        selfId = "LENOVO_NULL_ID";
	    }
	    
	    return selfId;
	}
	
	public SFVirtualBus getVBus()
	{
	    return m_pVirtualBus;	
	}
	
	public String getVerifyCode(String accessToken, String userId, String deviceId) {
		return mMagicAuth.getVerifyCode(accessToken, userId, deviceId);
	}
	
	public boolean isServiceExist( String serviceName )
	{
		return !(SFServiceManager.getServiceManager().findService(serviceName)  == null);
	}

	/**
	 * The bus's result is discarded, so callers always get 0 even when no bus matched.
	 */
	public int push( SFPushMsg push )
	{
		 m_pVirtualBus.push(push);
		 return 0;
	}

	public String queryAuthorizedPc(String accessToken, String userId, String deviceId) {
		return mMagicAuth.queryAuthorizedPc(accessToken, userId, deviceId);		
	}
	
	public String refusePcAccess(String accessToken, String userId, String deviceId, String refuseDeviceId) {
		return mMagicAuth.refusePcAccess(accessToken, userId, deviceId, refuseDeviceId);
	}
	
	/**
	 * Returns -1 for a null client; otherwise returns the client manager's result.
	 */
	public int registerClient( SFBaseClientInterface client, String clientName )
	{
		if( client == null )
		{
			mLog.printAndSave( TAG, "client is null");
			return -1;
		}
		
		return SFClientManager.getClientManager().addClient(client,clientName );
	}

	public void registerDeviceListener(ISFDeviceListener listener)
	{
		launchService.registerDeviceListener(listener);
	}
	
	public void registerMessageListener(ISFMessageListener listener)
	{
		messageService.registerMessageListener(listener);
	}

	/**
	 * Records the service info with the local device and with the launch service's own service
	 * list before adding the service to the manager. The manager's result is returned.
	 */
	public int registerService( SFBaseService service )
	{
		if( service == null )
		{
			mLog.printAndSave( TAG, "service is null");
			return -1;
		}
		
		LocalDevice.getInstance().registerService(service.SrvInfo);
		
		launchService.addSelfService(service.SrvInfo);
		
		return SFServiceManager.getServiceManager().addService(service);
	}

    /**
     * Sets deviceCache to null afterwards, so a second call does nothing.
     */
    private void clean() {
        if (deviceCache != null) {
            deviceCache.clean();
            deviceCache = null;
        }
    }

	public int request(SFReqMsg request)
	{
		return m_pVirtualBus.request(request);
	}
	
	/**
	 * Always returns 0, whatever the bus returns.
	 */
	public int response(SFRespMsg response)
	{
		m_pVirtualBus.response(response);
		return 0;
	}

	public int sendMessage(SFChatMsg chat, boolean bLocal)
	{
		return m_pVirtualBus.sendMessage(chat, bLocal);
	}

	/**
	 * Always returns 0, whatever the bus returns.
	 */
	public int sendWakeUpMessage(SFReqMsg request) {
		m_pVirtualBus.sendWakeUpMessage(request);
		
		return 0;
	}

	/**
	 * Only removes services; the buses stay connected until superDeviceUnregister.
	 */
	public int superDeviceExit() {
		SFServiceManager.getServiceManager().removeAllService();
		
		return 0;
	}
	
	/**
	 * Order matters. The bus exists before the launch service binds to it, and both services are
	 * attached before busConnect or any incoming message can use them. A second call replaces the
	 * bus and the services with new instances.
	 */
	public int superDeviceInit(Context context)
	{	
	    mLog.printAndSave( TAG, CLS + "superDeviceInit, API version : " + Version);		
		m_pVirtualBus = new SFVirtualBus();
		m_pVirtualBus.busInit(context);
		launchService = new SFLaunchService(context, "launch_service");
		SFServiceManager.getServiceManager().addService(launchService);
		SFClientManager.getClientManager().addClient(launchService, "launch_service");
		launchService.bindVirtualBus(m_pVirtualBus);
		m_pVirtualBus.attachLaunchServiceToBus(launchService);
		messageService = new SFMessageService("message_service");
		SFServiceManager.getServiceManager().addService(messageService);
		m_pVirtualBus.attachMessageServiceToBus(messageService);
		mMagicAuth = MagicAuth.getInstance(context);
		deviceCache = DeviceCache.getInstance();
		deviceCache.init(context);
		return 0;
	}
	
	/**
	 * loginParam needs at least 7 entries: 0 username, 1 password, 2 port, 3 domain, 4 resource, 5
	 * server, 6 BOSH port. The password sent joins entries 1 and 4 with a comma, so "pw" and
	 * "phone" give "pw,phone".
	 */
	public int[] superDeviceRegister(boolean busLogin,String[] loginParam,
	        Smackable smackable, int limitation)
	{
	    String username = loginParam[0]; 
	    String password = loginParam[1] + "," + loginParam[4];
	    String port = loginParam[2];
	    String domain = loginParam[3];
	    String resource = loginParam[4];
	    String server = loginParam[5];
	    String boshPort = loginParam[6];
	    
	    // Logs entries 0 to 5 with entry 1 masked; entry 6 is not logged.
	    for (int i = 0; i < 6; i++) {
		    mLog.printAndSave(TAG, CLS + "loginParam[" + i + "]: " + (i == 1 ? "******" : loginParam[i]));
	    }
	    
	    int[] errno = localDeviceLogin(busLogin, server, port, boshPort, domain, username,
		        password, resource, smackable, limitation);

	    // Login succeeds if any slot equals 0. For example, {10001, 44444, 10001} has no 0, so
	    // everything is torn down.
	    boolean isLoginSucc = false;
	    for (int i = 0; i < errno.length; i++) {
	    	if (errno[i] == 0) {
		        isLoginSucc = true;
	    	}
	    }
	    
	    if (!isLoginSucc) {
		    // Full logout with service disconnect, which also releases the internal bus, the
		    // Context and the device cache.
		    superDeviceUnregister(true, 0);
		    mLog.printAndSave(TAG, CLS + "all bus login failed");
	    }
	    else {
	    	mLog.printAndSave(TAG, CLS + ":):):):):):)  login with errcode: " 
	    		    + errno[0] + " " + errno[1] + " " + errno[2]);
	    }
	    
	    return errno;
	}
	
	/**
	 * disc 0 means a full logout. Any other value goes to the partial-logout bit mask, and
	 * needDisconectService is then ignored.
	 */
	public int superDeviceUnregister(boolean needDisconectService, int disc)
	{
		if (disc == 0) {
		    localDeviceLogout(needDisconectService);
		}
		else {
		    localDevicePartialLogout(disc);			
		}
		
		return 0;
	}

	public int unregisterClient( String clientName )
	{
		return SFClientManager.getClientManager().removeClient(clientName);
	}
	
	public void unregisterDeviceListener(ISFDeviceListener listener)
	{
		launchService.unregisterDeviceListener(listener);
	}
	
	public void unregisterMessageListener(ISFMessageListener listener)
	{
		messageService.unregisterMessageListener(listener);
	}

	/**
	 * Removes the service from the launch service's own list first, then from the service manager,
	 * whose result is returned.
	 */
	public int unregisterService( String serviceName )
	{
		launchService.removeSelfService(serviceName);
		return SFServiceManager.getServiceManager().removeService(serviceName);
	}
}
