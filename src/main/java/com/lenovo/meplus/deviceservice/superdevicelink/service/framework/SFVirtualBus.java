/*
 * Routes chat, request, response and push messages between local handlers and remote buses,
 * choosing a bus by the message's msgType string. busInit must run first: it creates the IGRS bus
 * and the internal bus, registers the internal bus under "100", and keeps the Context. busConnect
 * then registers the IGRS bus under "2" and the XMPP bus under "1" when the limitation mask allows
 * them, and reports a status per bus. When sender equals receiver a message goes to the client or
 * service manager instead of a bus. As the buses' callback it passes incoming messages to the
 * managers, mostly on new threads.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.SFIGRSBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.SFXmppBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.Smackable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SFVirtualBus implements SFMessageCallback {
	private static final String TAG = "superdevicelink1"; 
	LogUtils mLog = LogUtils.getLogUtils();
	SFLaunchService m_pLauncherService;
	SFMessageService m_pMessageService;
	
	/**
	 * Buses keyed by the msgType they carry: "1" XMPP, "2" IGRS, "100" internal. Each single call
	 * is synchronized, but a containsKey followed by get in the routing methods is not atomic,
	 * hence their null checks.
	 */
	Map m_pBus = Collections.synchronizedMap(new HashMap());
	private SFXmppBus m_pXmppBus = null;
	private SFIGRSBus igrsBus = null;
	private SFInternalBus internalBus = null;
	private Context context;
	
	/**
	 * Per-bus status codes stored in errno; SuperDeviceLinkAPI.superDeviceRegister counts only 0
	 * as a successful login.
	 */
	private final static int CONNECTING = 11111;
	private final static int CONNECTED = 0x0;
	private final static int NOT_INITED = 10001;
	private final static int DISABLED = 44444;
	
	/**
	 * Bits of the limitation mask, where a set bit keeps that bus out of busConnect. For example,
	 * limitation 3 (0x1|0x2) sets both XMPP and IGRS to DISABLED, provided neither is registered
	 * yet.
	 */
	private final static int IGRS_BUS_NOTUSED = 0x2;
	private final static int XMPP_BUS_NOTUSED = 0x1;
	private final static int USB_BUS_NOTUSED = 0x4;	
	
	/**
	 * Status array that busConnect returns by reference and reuses across calls. busConnect writes
	 * IGRS to slot 1 and XMPP to slot 2, and a bus that is already registered leaves its slot at
	 * its last value.
	 */
	private int[] errno = {NOT_INITED, NOT_INITED, NOT_INITED};
	
	
	public void attachLaunchServiceToBus(SFLaunchService lwcs)
	{
		m_pLauncherService = lwcs;
	}
	
	public void attachMessageServiceToBus(SFMessageService lwcs)
	{
		m_pMessageService = lwcs;
		
	}
	
	/**
	 * Needs busInit and attachLaunchServiceToBus first, since it reads igrsBus and the launch
	 * service. With busLogin false, an enabled bus is left NOT_INITED and unregistered.
	 */
	public synchronized int[] busConnect(boolean busLogin,String server, String port,
		String boshPort, String domain,
		String username, String password, String resource, Smackable smackable,int limitation)
	{
		mLog.printAndSave(TAG, "=============================Connect " 
		+ limitation);
		if (!m_pBus.containsKey("2"))
		{
			if (igrsBus != null && ((limitation & IGRS_BUS_NOTUSED) == 0)) {
				
				igrsBus.setCallback(this);
				if (busLogin) {
					// Registered before startServer runs, so the bus stays in the map whatever
					// status the server start returns.
					m_pBus.put("2", igrsBus);
					errno[1] = igrsBus.startServer();
					m_pLauncherService.getSelfDevInfo().m_LanPort = igrsBus.getPort();
				}
				else {
				    errno[1] = NOT_INITED;
				}
			}
			else {
			    errno[1] = DISABLED;
			} 
		}
		
		if (!m_pBus.containsKey("1"))
		{
			if (((limitation & XMPP_BUS_NOTUSED) == 0) && (smackable != null))
			{
				if (busLogin)
				{
					m_pXmppBus = new SFXmppBus(context, smackable);
					m_pXmppBus.setCallback(this);
					
					errno[2] = m_pXmppBus.xmmpBusConnect(server, port, boshPort, domain, username, password, resource);
					mLog.printAndSave(TAG, "wait wait upload self devifno");
					// Any other result leaves "1" unregistered, so the next busConnect builds a
					// fresh SFXmppBus and tries again.
					if (errno[2] == CONNECTING) {
				        m_pBus.put("1", m_pXmppBus);
					}
				}
				else {
				    errno[2] = NOT_INITED;
				}
			}
			else {
			    errno[2] = DISABLED;
			}
		}
		
		return errno;
	}
	
	/**
	 * Calls exit(false) on the bus and unregisters it; a busType that is not in the map does
	 * nothing.
	 */
	public synchronized void busDisconnect(String busType)
	{
		mLog.printAndSave(TAG, "============================Disconnect " 
		        + busType);
		if (m_pBus.containsKey(busType))
		{
			((SFBaseBus)m_pBus.get(busType)).exit(false);
			m_pBus.remove(busType);
		}
	}
	
	/**
	 * Releases the internal bus and the Context only when needDisconectService is true, so a plain
	 * logout keeps "100" routing. igrsBus keeps its object, which lets a later busConnect register
	 * it again without busInit.
	 */
	public synchronized int busExit(boolean needDisconectService)
	{
		if(igrsBus != null)
		{
			igrsBus.exit(false);
			m_pBus.remove("2");
		}
		if(m_pXmppBus != null)
		{
				m_pXmppBus.exit(needDisconectService);
				m_pBus.remove("1");
				m_pXmppBus = null;
		}
		if(internalBus != null)
		{
			if (needDisconectService) {
			    internalBus.exit(false);
				m_pBus.remove("100");
			}
		}
		
		if (needDisconectService) {
			this.context = null;
		}
		
		return 0;
	}

	public synchronized void busInit(Context context)
	{
		igrsBus = new SFIGRSBus(context);
		internalBus = new SFInternalBus();
		m_pBus.put("100", internalBus);
		internalBus.setCallback(this);
		
		this.context = context;
	}

	@Override
	public int discovery(String name, String fullJid, String linkType, String action)
	{
		return m_pLauncherService.discovery(name, fullJid, linkType, action);
	}
	
	public SFXmppBus getXmppBus() {
		return m_pXmppBus;
	}
	
	public void socketConnect(String peerAddr, int port)
	{
		igrsBus.connect(peerAddr, port);
	}

	/**
	 * Routing rule also used by request and response: equal m_from and m_to means local delivery;
	 * otherwise the bus under msgType; -1 when that bus is absent.
	 */
	public int push(final SFPushMsg push)
	{
		if(push.m_from.equals(push.m_to))
		{
			return SFClientManager.getClientManager().onPush(push);
		}
		else if(m_pBus.containsKey(push.msgType))
		{
			SFBaseBus bus = (SFBaseBus)m_pBus.get(push.msgType);
			return bus != null ? bus.push(push) : -1;
		}
		else
		{
		    return -1;
		}
		
	}			

	public int request(SFReqMsg request)
	{
		if(request.m_from.equals(request.m_to))
		{
			return SFServiceManager.getServiceManager().onRequest(request);
		}
		else if(m_pBus.containsKey(request.msgType))
		{
			SFBaseBus bus = (SFBaseBus)m_pBus.get(request.msgType);
			return bus != null ? bus.request(request) : -1;
		}
		else
		{
		    return -1;
		}
	}

	/**
	 * Same routing, but returns the bus's device info; a local target or a missing bus yields
	 * null.
	 */
	public SFDeviceInfo request(SFReqMsg request, String deviceId)
	{
		if(request.m_from.equals(request.m_to))
		{
			return null;
		}
		else if(m_pBus.containsKey(request.msgType))
		{
			SFBaseBus bus = (SFBaseBus)m_pBus.get(request.msgType);
			return bus != null ? bus.request(request, deviceId) : null;
		}
		else
		{
		    return null;
		}
	}

	@Override
	public int response(SFRespMsg response)
	{
		if(response.m_from.equals(response.m_to))
		{
			return SFClientManager.getClientManager().onResponse(response);
		}
		else if(m_pBus.containsKey(response.msgType))
		{
			SFBaseBus bus = (SFBaseBus)m_pBus.get(response.msgType);
			return bus != null ? bus.response(response) : -1;
		}
		else
		{
		    return -1;
		}
		
	}

	/**
	 * Here bLocal, not a from/to comparison, selects local delivery, and the message goes to the
	 * message service.
	 */
	public int sendMessage(SFChatMsg chat, boolean bLocal)
	{
		if(bLocal)
		{
		    return m_pMessageService.onRecvMessage(chat);
		}
		else if(m_pBus.containsKey(chat.msgType))
		{
			SFBaseBus bus = (SFBaseBus)m_pBus.get(chat.msgType);
			return bus != null ? bus.sendMessage(chat) : -1;
		}
		else
		{
		    return -1;
		}
	}

	/**
	 * A local target returns 0 with nothing delivered; a msgType with no bus gives -1.
	 */
	public int sendWakeUpMessage(SFReqMsg request) {
		if (request.m_from.equals(request.m_to))
		{
			return 0;
		}
		
		SFBaseBus bus = (SFBaseBus)m_pBus.get(request.msgType);
		
		if (null != bus) {
			return bus.sendWakeUpMessage(request);
		}
		else {
		    return -1;
		}	
	}
	
	/**
	 * Each incoming chat gets its own thread, so parsing and delivery happen off the thread that
	 * called onRecvMessage.
	 */
	private class SFChatMsgProcessThread extends Thread
	{
		SFChatMsg chatMsg = null;
		SFChatMsgProcessThread(SFChatMsg chatMsg)
		{
			this.chatMsg = chatMsg;
		}
		
		public void run() 
		{
			// Builds a new message with only from and to copied; the name and body fields come
			// from the JSON in m_body. For example, {"service_name":"s","body":"hi"} gives service
			// name "s", body "hi" and no client name.
			SFChatMsg tempChatMsg = new SFChatMsg();
			tempChatMsg.m_from = chatMsg.m_from;
			tempChatMsg.m_to = chatMsg.m_to;
			
			// Drops a message whose sender is this device's own id.
			if (tempChatMsg.m_from != null && tempChatMsg.m_from.equals(m_pLauncherService.getSelfDevInfo().m_pDeviceId)) {
				mLog.printAndSave(TAG, "get self sent message from server, drop it");	
			}
			else {
				JSONTokener jsonParser = new JSONTokener(chatMsg.m_body);
				try {
				    // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				    // 如果此时的读取顺序不对，仍然会报异常。
				    JSONObject chat = (JSONObject) jsonParser.nextValue();
				    if(chat.has("client_name"))
				    {
				    	tempChatMsg.m_pClientName = chat.getString("client_name");
				    }
				    if(chat.has("service_name"))
				    {
				    	tempChatMsg.m_pServiceName = chat.getString("service_name");
				    }
				    if(chat.has("body"))
				    {
				    	tempChatMsg.m_body = chat.getString("body");
				    }
				    
				} catch (JSONException e) {
				   e.printStackTrace();
				} catch (ClassCastException e) {
				   e.printStackTrace();
				}
				
				// Delivery chain: services first, then clients if services return -1, then the
				// message service if clients also return -1.
				int ret = SFServiceManager.getServiceManager().onRecvMessage(tempChatMsg);
	    		if(ret == -1)
				{
					ret = SFClientManager.getClientManager().onRecvMessage(tempChatMsg);
				}
				if(ret == -1)
				{
					m_pMessageService.onRecvUncertainMessage(tempChatMsg);
				}
			}

		}
	
	}
	
	@Override
	public void onRecvMessage(final SFChatMsg msg)
	{
		//start a new task and deal with the chat message
		
		SFChatMsgProcessThread thread = new SFChatMsgProcessThread(msg);
		
		thread.start();

	}
	
	/**
	 * Synchronous; the client manager's result is ignored and 0 is returned.
	 */
	@Override
	public int onPush(SFPushMsg push)
	{
		mLog.printAndSave( TAG, "VirtualBus: recv push from " + push.m_from);
		SFClientManager.getClientManager().onPush(push);
		return 0;
	}
	
	/**
	 * Returns 0 as soon as the thread starts, before the service manager has handled the request.
	 */
	@Override
	public int onRequest(final SFReqMsg request)
	{
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run() {
		
				SFServiceManager.getServiceManager().onRequest(request);
		       
		
			}
			
		});

		thread.start();
		
		return 0;
	}
	
	@Override
	public int onResponse(final SFRespMsg response)
	{
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run() {
				mLog.printAndSave( TAG, "VirtualBus: recv response " + response.m_from);
				SFClientManager.getClientManager().onResponse(response);
		
			}
			
		});

		thread.start();
		
		return 0;		
	}

	/**
	 * Reports false for every alias and device id.
	 */
	@Override
	public boolean check(String alias, String deviceId) {
		return false;
	}

	/**
	 * Passes the device id reported by a bus to the launch service's login callback.
	 */
	@Override
	public void setDeviceId(String deviceId) {
        m_pLauncherService.loginCB(deviceId);		
	}	
	
	/**
	 * A negative argument leaves its slot unchanged. Here slot 0 takes xmppBus, slot 1 igrsBus and
	 * slot 2 usbBus.
	 */
	public void setErrnoList(int xmppBus, int igrsBus, int usbBus) {

		if (xmppBus >= 0) {
		    errno[0] = xmppBus;
		}
		if (igrsBus >= 0) {
		    errno[1] = igrsBus;
		}
		if (usbBus >= 0) {
		    errno[2] = usbBus;
		}
	}
}
