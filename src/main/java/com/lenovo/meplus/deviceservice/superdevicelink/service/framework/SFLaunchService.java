/*
 * Keeps a table of peer devices, keyed by device id, that are reached over USB, LAN (IGRS) or
 * XMPP/HTTP, and tells registered ISFDeviceListener objects when a device goes online, goes
 * offline or changes. Discovery events come in through discovery(). It records each protocol's
 * status in an SFDeviceStatusArbitration, fetches device details over USB, HTTP or the bound
 * SFVirtualBus, and merges them into m_pDeviceList through addDevice. Chat messages in
 * onRecvMessage answer peers' info queries and take in their replies; a "ready_ok" message wakes
 * the timed wait in queryDeviceNetType. bindVirtualBus must run before any path that uses
 * m_pBindBus, and loginCB sets the self id that outgoing messages carry.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.MacsInfo;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.EnhanceDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFLaunchService extends SFBaseService implements SFBaseClientInterface{

	/**
	 * Prefix added to every log line so that this service's entries can be picked out from shared
	 * log tags.
	 */
	private static final String CLS = "LaunchService: ";
	/**
	 * Log tags: TAG is for general traffic, TAG1 for device-list dumps and TAG2 for online/offline
	 * events sent to listeners.
	 */
	private static final String TAG = "superdevicelink1";
	private static final String TAG1 = "showdevicelist1";
	private static final String TAG2 = "devicestatus1";
	
	LogUtils mLog = LogUtils.getLogUtils();
	
	/**
	 * Bus used for socket connects, requests and chat sends. It stays null until bindVirtualBus is
	 * called, so any path that reaches m_pBindBus before then fails.
	 */
	SFVirtualBus m_pBindBus = null;
	/**
	 * Registered ISFDeviceListener objects. Each Vector method is synchronized on its own, but the
	 * loops that index into it by size are not atomic against register or unregister.
	 */
	private Vector devlisteners = new Vector();
	/**
	 * Describes this device. Its id comes from loginCB and its service list from addSelfService
	 * and removeSelfService; replies to get_device_info are built from it.
	 */
	private SFDeviceInfo m_selfDeviceInfo = new SFDeviceInfo();

	/**
	 * Device id to SFDeviceInfo for known peers. Every read and write in this class is made while
	 * holding this map's own monitor.
	 */
	private HashMap m_pDeviceList = new HashMap();
	/**
	 * Filled only in resetAllNetDeviceInfoList, with the same SFDeviceInfo objects that go into
	 * m_pDeviceList.
	 */
	private HashMap m_InitialDeviceInfoList = new HashMap();
	private Context context;
	
	/**
	 * Records each protocol's online/offline state per device and decides whether a device is
	 * offline as a whole.
	 */
	private SFDeviceStatusArbitration statusArbit = new SFDeviceStatusArbitration();
	
	public SFLaunchService(Context context, String name)
	{
		//用名字
		SrvInfo.setServiceName(name);
		// Builds the service id from the hash part of Object.toString plus the string "1" by
		// concatenation. For example, "SFLaunchService@1a2b" gives "1a2b1". This needs the class
		// not to override toString, or split may yield no second element.
		String[] prefixs = this.toString().split("@");
		SrvInfo.setServiceId(prefixs[1] + 1);
		SrvInfo.setStatus("online");
		SrvInfo.setServiceType("framework_internal");

		//不服务于外部群体，仅服务于SFBase
		m_pIsExport = false;
		this.context = context;
	}
	
	/**
	 * Adds a new device, or merges fresh data into the stored entry, and then tells every listener
	 * it is online. The connect method is a bit mask: merging ORs in the new bit, so a stored
	 * LAN-only entry that receives a WAN add ends with both bits. Fields not copied below, such as
	 * m_Macs, m_pModel and m_pUserUid, keep their stored values. A null or empty device id skips
	 * everything, including the listener calls.
	 */
	private void addDevice(SFDeviceInfo serverinfo, int connectMethod) {
		String key = serverinfo.m_pDeviceId;
		if (!TextUtils.isEmpty(key)) {
			synchronized (m_pDeviceList) {
				if (!m_pDeviceList.containsKey(key)) {
					serverinfo.m_pStatus = "online";
					serverinfo.setConnectMethod(connectMethod);
					m_pDeviceList.put(key, serverinfo);
				} else {
					mLog.printAndSave(TAG2,
							"found an exist device in server, refresh it! ");
					// The stored object is updated in place, so any caller that already holds this
					// SFDeviceInfo sees the new fields.
					SFDeviceInfo temp = (SFDeviceInfo) m_pDeviceList.get(key);
					temp.m_ip = serverinfo.m_ip;
					temp.m_desc = serverinfo.m_desc;
					temp.m_port = serverinfo.m_port;
					temp.m_LanPort = serverinfo.m_LanPort;
					temp.m_pLenovoId = serverinfo.m_pLenovoId;
					temp.m_pDeviceType = serverinfo.m_pDeviceType;
					temp.m_deviceNetType = serverinfo.m_deviceNetType;
					temp.m_deviceAlias = serverinfo.m_deviceAlias;
					temp.m_downloadPath = serverinfo.m_downloadPath;
					temp.m_protocolVersion = serverinfo.m_protocolVersion;
					temp.buildVersion = serverinfo.buildVersion;
					int orignConnect = temp.getConnectMethod();
					temp.setConnectMethod(orignConnect | connectMethod);
					temp.m_pStatus = "online";
					temp.m_pServiceList = serverinfo.m_pServiceList;
				}

				// Reads the entry back so that both branches continue with the object that is
				// actually in the map.
				SFDeviceInfo temp = (SFDeviceInfo) m_pDeviceList.get(key);

				// 如果connectMethod是USB，跳过
				if (connectMethod != SFDeviceInfo.CONNECT_TYPE_USB) {
					// 查询设备网络类型，为初次连接
					temp.setNetType("default");
					// Runs while the map lock is held. For a non-USB add this blocks for up to two
					// seconds waiting for the LAN handshake before listeners are told.
					queryDeviceNetType(temp);
				}
				// Listeners get only the bit for this call as a string, not the merged mask; the
				// full mask is on the passed object.
				for (int i = 0; i < devlisteners.size(); i++) {
					try {
						mLog.printAndSave(TAG2,
								"listener : online occured ----> "
										+ getAliasByID(temp.m_pDeviceId));
						((ISFDeviceListener) devlisteners.elementAt(i))
								.onDeviceOnline(temp, String
										.valueOf(connectMethod));
					} catch (RemoteException e) {
						// A RemoteException from one listener is logged and the loop goes on to
						// the next listener.
						e.printStackTrace();
					}
				}
			}
			// The dump runs after the map lock is released; showDeviceChange takes the lock again
			// on its own.
			showDeviceChange(serverinfo.m_pDeviceId,TAG1);
		}
	}

	/**
	 * 通过LAN端口连接设备，等待连接结果后判断设备网络类型
	 * @param deviceInfo
	 * @return 是否lan连接
	 */
	private boolean queryDeviceNetType(SFDeviceInfo deviceInfo)
	{
		 // The net type must already be "default" when this is called, because the result depends
		 // on onRecvMessage changing it to "lan" during the wait.
		 boolean result = false;
		 if(deviceInfo.m_ip != null)
		 {
			 // Opens the LAN socket. The peer's "ready_ok" reply comes back through onRecvMessage,
			 // which sets the net type and calls notify on this service.
			 m_pBindBus.socketConnect(deviceInfo.m_ip, deviceInfo.m_LanPort);
			 synchronized(SFLaunchService.this)
			 {
			    try {
					// Waits at most 2000 ms on the service monitor. If notify is called first the
					// wait ends early; on timeout the net type stays "default" and the result is
					// false. notify wakes only one waiter, so parallel probes may each wait out
					// the full timeout.
					SFLaunchService.this.wait(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			    
	
				 if(deviceInfo.getNetType().equals("lan"))
					  result = true;
			 }
		 }
		 else
		 { 
			 mLog.printAndSave(TAG, "ip is null, igrs client couldn't connect");
		 }
		
		 return result;
	}
	
	/**
	 * Fetches the device description over HTTP, registers it as a WAN device and also stores it in
	 * DeviceCache. It returns null, without touching any table, when the lookup returns nothing.
	 */
	private SFDeviceInfo requestDevInfoByHttp(String deviceId) {
		SFDeviceInfo serverInfo = SFHttpDeviceDiscover.getDeviceInfo(context,
				deviceId);
		if (serverInfo == null) {
			return null;
		}
		// An empty port is replaced with a fixed default before the record is stored.
		if (TextUtils.isEmpty(serverInfo.m_port)) {
			serverInfo.m_port = "6223";
		}
		addDevice(serverInfo, SFDeviceInfo.CONNECT_TYPE_WAN);
		DeviceCache.getInstance().addDevice(serverInfo);
		return serverInfo;
	}
	
	/**
	 * Sends a type "2" request over the bus and accepts the answer only if its account id matches
	 * this device's. A null reply or a different or missing account id returns null and leaves the
	 * device table untouched.
	 */
	private SFDeviceInfo requestDevInfoByIGRS(String deviceId) {

		SFReqMsg pRequest = new SFReqMsg();
		pRequest.msgType = "2";
		pRequest.m_from = m_selfDeviceInfo.m_pDeviceId;
		pRequest.m_to = deviceId;

		SFDeviceInfo serverInfo = m_pBindBus.request(pRequest, deviceId);
		if (serverInfo == null) {
			return null;
		}

		if (serverInfo.m_pLenovoId == null
				|| false == serverInfo.m_pLenovoId.equals(m_selfDeviceInfo.m_pLenovoId)) {
			return null;
		}

		addDevice(serverInfo, SFDeviceInfo.CONNECT_TYPE_LAN);
		return serverInfo;
	}
	
	
	/**
	 * Same request pattern with type "4" for USB. Unlike the LAN path, it does not check the
	 * account id, so any answering device is added with the USB bit.
	 */
	private SFDeviceInfo requestDevInfoByUSB(String deviceId) {

		SFReqMsg pRequest = new SFReqMsg();
		pRequest.msgType = "4";
		pRequest.m_from = m_selfDeviceInfo.m_pDeviceId;
		pRequest.m_to = deviceId;

		SFDeviceInfo serverInfo = m_pBindBus.request(pRequest, deviceId);
		if (serverInfo == null) {
			return null;
		}

		addDevice(serverInfo, SFDeviceInfo.CONNECT_TYPE_USB);
		return serverInfo;
	}


	
	/**
	 * Asks a peer for its details over chat, sending three times on a new thread, 300 ms apart,
	 * without waiting for answers. The reply is handled later in onRecvMessage under the
	 * "response_device_info" action.
	 */
	private void requestDevInfoByXmpp(final String userId, final String deviceId) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				int loop = 3;
				while (loop-- > 0) {
					mLog.printAndSave(TAG, "sending async get device info message");
					SFChatMsg pChatMsg = new SFChatMsg();
					// The address is "userId@deviceId", the same form the get_device_info handler
					// uses when it replies.
					pChatMsg.m_to = userId + "@" + deviceId;
					pChatMsg.m_pServiceName = "launch_service";
					pChatMsg.m_pClientName = "launch_service";
					pChatMsg.msgType = "1";

					JSONObject json = new JSONObject();
					try {
						json.put("action", "get_device_info");
						pChatMsg.m_body = json.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					m_pBindBus.sendMessage(pChatMsg, false);

					try {
						// Spaces the three sends out. An interrupt only cuts the current pause
						// short; the loop still finishes.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}

		});
		t.start();
	}
	
	/**
	 * this method is used when device status changed
	 * @param deviceId
	 * @param tag
	 */
	private void showDeviceChange(String deviceId,String tag)
	{
		// Walks every key but logs only the entry that equals deviceId. An unknown id prints just
		// the two separator lines.
		synchronized (m_pDeviceList) {
			Iterator iter = m_pDeviceList.keySet().iterator();
			mLog.printAndSave(tag, CLS + "###################################################################");
			while(iter.hasNext())
			{
				String key = (String) iter.next();
				
				
				// key.equals is called on the map key, so a null deviceId is compared safely and
				// simply matches nothing.
				if (key.equals(deviceId)) {
					SFDeviceInfo obj = (SFDeviceInfo)m_pDeviceList.get(key);
					// @@ for debug
					mLog.printAndSave(tag, CLS + " usename : " + obj.m_pUserUid);
					mLog.printAndSave(tag, CLS + " ip : " + obj.m_ip);
					mLog.printAndSave(tag, CLS + " port : " + obj.m_port);
					mLog.printAndSave(tag, CLS + " desc : " + obj.m_desc);
					mLog.printAndSave(tag, CLS + " deviceid : " + obj.m_pDeviceId);
					mLog.printAndSave(tag, CLS + " devicetype : " + obj.m_pDeviceType);
					mLog.printAndSave(tag, CLS + " lenovoid : " + obj.m_pLenovoId);
					mLog.printAndSave(tag, CLS + " protocol type : " + obj.m_protocolType);
					mLog.printAndSave(tag, CLS + " device alias : " + obj.m_deviceAlias);
					mLog.printAndSave(tag, CLS + " device download path : " + obj.m_downloadPath);
					mLog.printAndSave(tag, CLS + " device protocol version : " + obj.m_protocolVersion);
					mLog.printAndSave(tag, CLS + " device build version : " + obj.buildVersion);
					String connectType = "";
					// Each set bit of the connect mask adds a label, so a device on USB and LAN
					// logs "USB IGRS ".
					if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_USB)!=0)
					{
						connectType = connectType + "USB ";
					}
					if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_LAN)!=0)
					{
						connectType = connectType + "IGRS ";
					}
					if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_WAN)!=0)
					{
						connectType = connectType + "XMPP ";
					}
					mLog.printAndSave(tag, CLS + " device connect type : " + connectType);
					mLog.printAndSave(tag, CLS + " status : " + obj.m_pStatus);
					mLog.printAndSave(tag, CLS + " services info: ");
					if (obj.m_pServiceList!=null && !obj.m_pServiceList.isEmpty()) {
						for(int i = 0; i < obj.m_pServiceList.size(); i++)
						{
							SFServiceInfo strService = (SFServiceInfo)obj.m_pServiceList.get(i);
							mLog.printAndSave(tag, CLS + "           --------------------------------------------------");
							mLog.printAndSave(tag, CLS + " serviceid : " + strService.getServiceId());
							mLog.printAndSave(tag, CLS + " servicename : " + strService.getServiceName());
							mLog.printAndSave(tag, CLS + " servicetype : " + strService.getServiceType());
							mLog.printAndSave(tag, CLS + " servicestatus : " + strService.getStatus());
						}
					}
					else {
						mLog.printAndSave(tag, CLS + "        no service in device: " + obj.m_pDeviceId);
					}			
				}
			}
		
		}
		mLog.printAndSave(tag, CLS + "###################################################################");
	}

	/**
	 * Returns the account id stored for a device. Both an empty map and an unknown id return the
	 * same sentinel string, so callers cannot tell these cases apart. A known device whose stored
	 * id is null returns null.
	 */
	public String GetLenovoIdByDeviceId(String DevId) {

		synchronized (m_pDeviceList) {
			if (m_pDeviceList.isEmpty()) {
				return "LENOVO_NULL_ID";
			}

			if (m_pDeviceList.containsKey(DevId)) {
				SFDeviceInfo device = (SFDeviceInfo) (m_pDeviceList.get(DevId));
				return device.m_pLenovoId;
			} else {
				return "LENOVO_NULL_ID";
			}
		}

	}

	/**
	 * Synchronized on the service object, the same monitor as removeSelfService and
	 * getSelfDevInfo, so changes to the self service list do not overlap.
	 */
	synchronized void addSelfService(SFServiceInfo service)
	{
		m_selfDeviceInfo.m_pServiceList.add(service);
	}
	
	public void bindVirtualBus(SFVirtualBus parentBus)
	{
		m_pBindBus = parentBus;
	}
	
	/**
	 * Only serviceId is used, and it is looked up as a device id in the peer table; sourceId is
	 * ignored.
	 */
	public boolean check(String sourceId, String serviceId)
	{
		synchronized (m_pDeviceList) {
			return m_pDeviceList.containsKey(serviceId);
		}
	}
	
	/**
	 * clear all network protocol device information, IGRS,XMPP
	 */
	public void clearAllNetworkDevices()
	{
		// Re-probes every known device over LAN. Each probe can block for up to two seconds while
		// the map lock is held, so with N devices this can take up to about 2N seconds.
		synchronized (m_pDeviceList)
		{
			Set<String> deviceIds = m_pDeviceList.keySet();
			Iterator<String> iter_id = deviceIds.iterator();
			while(iter_id.hasNext()){
				String deviceId = iter_id.next();
				SFDeviceInfo deviceInfo = (SFDeviceInfo)m_pDeviceList.get(deviceId);
					// 初次获取连接
					deviceInfo.setNetType("default");
					// The net type was reset just above, so true here means a "ready_ok" arrived
					// during this probe.
					boolean lan = queryDeviceNetType(deviceInfo);
					if(!lan)
					{
						// Masking with the USB bit clears the LAN and WAN bits and keeps USB, so a
						// device also plugged in over USB keeps that bit even though its status
						// becomes "offline".
						deviceInfo.setConnectMethod(deviceInfo.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_USB);
						deviceInfo.setStatus("offline");
						// Listeners are told with link type "1", the value discovery() uses for
						// XMPP.
						for (int i = 0; i < devlisteners.size(); i++) {
							try {
								mLog.printAndSave(
										TAG2,
										"listener : offline occured ---->  "
												+ getAliasByID(deviceId));
								((ISFDeviceListener) devlisteners.elementAt(i))
										.onDeviceOffline(deviceInfo,
												String.valueOf(1));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						
					}
					else
					{
						mLog.printAndSave("superdevicelink1","LAN is still alive ! ---- while xmpp has errors");
					}
			}
		}
	}
	
	@Override
	public int discovery(String name, String fullJid, String linkType, String action)
	{
		// The device id is the last "/" segment of the JID. For example, "user@host/dev42" gives
		// "dev42", and a JID with no "/" is used whole.
		String[] sourceTemp = fullJid.split("/");
		String deviceId = sourceTemp[sourceTemp.length - 1];
		
		// Status is recorded before any branching, so the arbitration also sees LAN ("2") events,
		// which this method otherwise ignores for online.
		statusArbit.changeProtocolStatus(deviceId,linkType,action);

		if(action.equals("online"))
		{
			if ("2".equalsIgnoreCase(linkType)) {
				// 过滤掉IGRS设备，交给其他单元操作
			} else {
				// USB ("4") asks over the bus; every other link type except "2" goes to the HTTP
				// lookup and is added as WAN.
				if("4".equalsIgnoreCase(linkType)) {
					requestDevInfoByUSB(deviceId);
				}
				else{
					requestDevInfoByHttp(deviceId);
				}
			}
		}
		else if(action.equals("offline"))
		{
			// Holds the entry passed to listeners; it is read back from the map inside each loop
			// iteration.
			SFDeviceInfo lanDeviceInfo;
			synchronized (m_pDeviceList) {
				if (m_pDeviceList.containsKey(deviceId)) {
					// offline lan
					if ("2".equalsIgnoreCase(linkType)) {
						// LAN going down clears only the LAN bit.
						SFDeviceInfo deviceInfo = (SFDeviceInfo) m_pDeviceList
								.get(deviceId);
						deviceInfo
								.setConnectMethod(deviceInfo.getConnectMethod()
										& (~SFDeviceInfo.CONNECT_TYPE_LAN));
					}
					// offline usb
					else if ("4".equalsIgnoreCase(linkType)) {
						SFDeviceInfo deviceInfo = (SFDeviceInfo) m_pDeviceList
								.get(deviceId);
						deviceInfo
								.setConnectMethod(deviceInfo.getConnectMethod()
										& (~SFDeviceInfo.CONNECT_TYPE_USB));
					}
					// offline xmpp
					else if ("1".equalsIgnoreCase(linkType)) {
						SFDeviceInfo deviceInfo = (SFDeviceInfo) m_pDeviceList
								.get(deviceId);
						// XMPP going down clears both the LAN and WAN bits, and the next line
						// records LAN as offline as well, so the arbitration sees both protocols
						// down.
						deviceInfo
								.setConnectMethod(deviceInfo.getConnectMethod()
										& (~(SFDeviceInfo.CONNECT_TYPE_LAN | SFDeviceInfo.CONNECT_TYPE_WAN)));
						//上面offline时 xmpp ， 通知 内部 LAN DEVICE is OFFLINE
						statusArbit.changeProtocolStatus(deviceId,"2",action);
					} else
						mLog.printAndSave(TAG1, CLS + "not found such protocol ");
				} else {
					mLog.printAndSave(TAG1, CLS + "not contain" + deviceId);
				}

				// Checked again because this block runs whether or not a known link type matched
				// above.
				if (m_pDeviceList.containsKey(deviceId)) {
					// Arbitrating the device is or not offline.
					
					boolean isOffline = statusArbit.arbitrateANDLogic(deviceId,action);
					// It is offline now.
					if (isOffline) {
						SFDeviceInfo deviceInfo = (SFDeviceInfo) m_pDeviceList
								.get(deviceId);
						// The entry stays in the map with status "offline"; later online events
						// find it and merge into it through addDevice.
						deviceInfo.m_pStatus = "offline";

						for (int i = 0; i < devlisteners.size(); i++) {
							try {
								mLog.printAndSave(
										TAG2,
										"listener : offline occured ---->  "
												+ getAliasByID(deviceId));
								lanDeviceInfo = (SFDeviceInfo) m_pDeviceList.get(deviceId);
								((ISFDeviceListener) devlisteners.elementAt(i))
										.onDeviceOffline(lanDeviceInfo,
												linkType);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}
					// Exist a bus that the device belong is alive.
					else {
						mLog.printAndSave(TAG2, CLS
								+ "Not all buses are offline, still connect");
						
						// When some protocol is still up, listeners still get onDeviceOffline for
						// the link that dropped, but the stored status is not changed.
						for (int i = 0; i < devlisteners.size(); i++) {
							try {
								mLog.printAndSave(
										TAG2,
										"listener : partical bus offline occured ---->  "
												+ getAliasByID(deviceId));
								lanDeviceInfo = (SFDeviceInfo) m_pDeviceList.get(deviceId);
								((ISFDeviceListener) devlisteners.elementAt(i))
										.onDeviceOffline(lanDeviceInfo,
												linkType);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Returns 0 for every input, including unknown actions, which fall through both branches.
		return 0;
	}

	/**
	 * Returns an empty string for an unknown id, so the log lines that call this never print
	 * "null" for missing devices.
	 */
	public String getAliasByID(String deviceId) {
		synchronized (m_pDeviceList) {
			if (m_pDeviceList.containsKey(deviceId)) {
				return ((SFDeviceInfo) m_pDeviceList.get(deviceId))
						.m_deviceAlias;
			} else {
				return "";
			}
		}
	}

	/**
	 * Returns null rather than an empty string for an unknown id, unlike getAliasByID.
	 */
	public String getDeviceIpByID(String deviceId) {
		synchronized (m_pDeviceList) {
			if (m_pDeviceList.containsKey(deviceId))
				return ((SFDeviceInfo) m_pDeviceList.get(deviceId)).m_ip;
			else
				return null;
		}
	}

	/**
	 * Returns the live map, not a copy; the lock covers only the return. Callers that iterate or
	 * change it must synchronize on the returned map, as the methods here do.
	 */
	public HashMap getDeviceList() {
		synchronized (m_pDeviceList) {
			return m_pDeviceList;
		}
	}
	
	/**
	 * Also returns the live map itself.
	 */
	public HashMap getInitialDeviceList() {
		synchronized (m_InitialDeviceInfoList) {
			return m_InitialDeviceInfoList;
		}
	}
	
	@Override
	public String getName()
	{
		return SrvInfo.getServiceName();
	}

	/**
	 * Returns the shared self record. Later changes through loginCB or the self service methods
	 * show up in the object the caller already holds.
	 */
	public synchronized SFDeviceInfo getSelfDevInfo() {
		return m_selfDeviceInfo;
	}

	/**
	 * Sets the id used as m_from in outgoing requests and replies. Calls made before this send
	 * whatever id the default SFDeviceInfo holds.
	 */
	public void loginCB(String deviceId) {
		m_selfDeviceInfo.m_pDeviceId = deviceId;
	}

	@Override
	public int onPush(SFPushMsg pPushMsg) {
		return 0;
	}


	// Chat Msg Receive
	@Override
	public int onRecvMessage(SFChatMsg pChatMsg)
	{
		// A body of exactly "ready_ok" is the LAN handshake; any other body is parsed as JSON. A
		// null body throws here.
		if (pChatMsg.m_body.equals("ready_ok"))// LAN connected rx
		{
			// Takes the service monitor, not the map lock, because queryDeviceNetType waits on
			// this monitor. notify must be called while holding it.
			synchronized (SFLaunchService.this) {
				mLog.printAndSave(TAG, CLS + "recv LAN(igrs) connected message from: " + pChatMsg.m_pClientName);
				// The sender's client name is used as the device id. The handshake is accepted
				// only for a device that is already in the table.
				SFDeviceInfo deviceInfo = (SFDeviceInfo)m_pDeviceList.get(pChatMsg.m_pClientName);
				if(deviceInfo != null){
					deviceInfo.setConnectMethod(deviceInfo.getConnectMethod() | SFDeviceInfo.CONNECT_TYPE_LAN);
					deviceInfo.setNetType("lan");
				}
				else {
					mLog.printAndSave(TAG, CLS + "lan active when wan not active, PC side status is wrong");
				}
				// Wakes one thread waiting in queryDeviceNetType, even when no device matched;
				// that waiter then sees whatever net type is stored.
				SFLaunchService.this.notify();
			}
			showDeviceList("superdevicelink1");
		} else {
			// 收到消息后的解析
			JSONTokener jsonTokenr = new JSONTokener(pChatMsg.m_body);

			try {
				// The cast assumes the body is a JSON object. Another JSON value throws
				// ClassCastException, which neither catch below handles.
				JSONObject jsonObj = (JSONObject) jsonTokenr.nextValue();
				String action = jsonObj.optString("action");

				// 告知上层 设备信息变化
				if ("device_change"
						.equalsIgnoreCase(action)) {
					mLog.printAndSave(TAG, CLS + "recv D change message from: "
							+ pChatMsg.m_from + " " + pChatMsg.m_body);
					// The update is built from the message alone and passed to listeners;
					// m_pDeviceList is not changed. Missing keys become empty strings through
					// optString.
					SFDeviceInfo device = new SFDeviceInfo();
					device.m_pDeviceId = jsonObj.optString("device_id");
					device.m_ip = jsonObj.optString("device_ip");
					device.m_pLenovoId = jsonObj.optString("lenovo_id");
					device.m_pDeviceType = jsonObj.optString("device_type");
					device.m_deviceAlias = jsonObj.optString("device_alias");
					device.m_pStatus = jsonObj.optString("status");
					// A RemoteException from any listener ends this loop and is caught below, so
					// listeners later in the vector are not called for this message.
					for (int i = 0; i < devlisteners.size(); i++) {
						((ISFDeviceListener) devlisteners.elementAt(i))
								.onDeviceUpdate(device);
					}
				}

				// 告知上层 服务信息变化
				else if ("service_change"
						.equalsIgnoreCase(action)) {
					mLog.printAndSave(TAG, CLS + "recv S change message from: "
							+ pChatMsg.m_from + " " + pChatMsg.m_body);
					SFServiceInfo service = new SFServiceInfo();
					service.setServiceId(jsonObj.optString("service_id"));
					service.setServiceName(jsonObj.optString("service_name"));
					service.setServiceType(jsonObj.optString("service_type"));
					service.setStatus(jsonObj.optString("service_status"));
					// Listeners get the sender's address from m_from together with the parsed
					// service.
					for (int i = 0; i < devlisteners.size(); i++) {
						((ISFDeviceListener) devlisteners.elementAt(i))
								.onServiceOn(pChatMsg.m_from, service);
					}
				}

				// 获取信息后的RESP
				else if ("response_device_info"
						.equalsIgnoreCase(action)) {
					mLog.printAndSave(TAG, CLS + "recv RESP message from: "
							+ pChatMsg.m_from + " " + pChatMsg.m_body);
					SFDeviceInfo serverinfo = new SFDeviceInfo();
					serverinfo.m_pDeviceId = jsonObj.optString("device_id");
					serverinfo.m_ip = jsonObj.optString("device_ip");
					serverinfo.m_port = jsonObj.optString("device_port");
					// optInt gives 0 when "device_lanport" is missing or not a number.
					serverinfo.m_LanPort = jsonObj.optInt("device_lanport");
					serverinfo.m_pLenovoId = jsonObj.optString("lenovo_id");
					serverinfo.m_pDeviceType = jsonObj.optString("device_type");
					serverinfo.m_deviceNetType = jsonObj
							.optString("nettype");
					serverinfo.m_deviceAlias = jsonObj
							.optString("device_alias");
					serverinfo.m_pStatus = jsonObj.optString("status");
					serverinfo.m_pModel = jsonObj.optString("device_model");
					serverinfo.m_deviceLongitude = jsonObj.optString("device_longitude");
					serverinfo.m_deviceLatitude = jsonObj.optString("device_tatitude");
					serverinfo.m_protocolVersion = jsonObj
							.optString("protocol_version");
					serverinfo.buildVersion = jsonObj
							.optString("build_version");

					// getJSONArray and getString throw JSONException if an element lacks a key.
					// That abandons the whole reply, and the device is not added.
					if (jsonObj.has("services")) {
						JSONArray jsonList = jsonObj.getJSONArray("services");
						final int length = jsonList.length();
						for (int i = 0; i < length; ++i) {
							JSONObject jsonSvc = jsonList.getJSONObject(i);
							String svcName = jsonSvc.getString("service_name");
							String svcId = jsonSvc.getString("service_id");
							SFServiceInfo svc = new SFServiceInfo();
							svc.setServiceId(svcId);
							svc.setServiceName(svcName);
							serverinfo.m_pServiceList.add(svc);
						}
					}
					if (jsonObj.has("device_mac")) {
						JSONArray jsonList = jsonObj.getJSONArray("device_mac");
						for (int i = 0; i < jsonList.length(); ++i) {
							JSONObject jsonSvc = jsonList.getJSONObject(i);
							String interfacename = jsonSvc
									.getString("interface");
							String mac = jsonSvc.getString("mac");
							MacsInfo macInfo = new MacsInfo();
							macInfo.setInterface(interfacename);
							macInfo.setMacAddress(mac);
							serverinfo.m_Macs.add(macInfo);
						}
					}
					
					//避免XMPP直接ONLINE,无视仲裁的问题,在这里再次进行延后仲裁进行处理。
					
					if (serverinfo.m_pLenovoId == null
							|| false == serverinfo.m_pLenovoId.equals(m_selfDeviceInfo.m_pLenovoId)) {
						mLog.printAndSave(TAG,"receive response_device_info from a device of another account, ignore it");
					}
					else if(!("offline".equals(statusArbit.getProtocolStatus(serverinfo.m_pDeviceId, "1")))){
						addDevice(serverinfo, SFDeviceInfo.CONNECT_TYPE_WAN);
						DeviceCache.getInstance().addDevice(serverinfo);
					}
					else{
						mLog.printAndSave(TAG,"receive response_device_info from PC, but its already offline...");
					}
				}

				// 获取设备信息的GET
				else if ("get_device_info".equalsIgnoreCase(action)) {
					mLog.printAndSave(TAG, CLS + "recv GET message from: "
							+ pChatMsg.m_from + " " + pChatMsg.m_body);
					SFChatMsg pListChat = new SFChatMsg(); // 准备发送
					pListChat.m_from = m_selfDeviceInfo.m_pDeviceId;
					// The reply goes to this device's user id "@" the asker's m_from, the same
					// address form requestDevInfoByXmpp builds.
					pListChat.m_to = m_selfDeviceInfo.m_pUserUid + "@"
							+ pChatMsg.m_from;
					pListChat.m_pServiceName = "launch_service";
					pListChat.m_pClientName = "launch_service";
					pListChat.msgType = "1";

					JSONObject ansObj = new JSONObject();
					ansObj.put("action", "response_device_info");
					ansObj.put("protocol_version",
							m_selfDeviceInfo.m_protocolVersion);
					ansObj.put("build_version", m_selfDeviceInfo.buildVersion);
					ansObj.put("device_id", m_selfDeviceInfo.m_pDeviceId);
					ansObj.put("device_alias", m_selfDeviceInfo.m_deviceAlias);
					ansObj.put("nettype", m_selfDeviceInfo.m_deviceNetType);
					ansObj.put("status", m_selfDeviceInfo.m_pStatus);
					ansObj.put("device_type", m_selfDeviceInfo.m_pDeviceType);
					ansObj.put("device_model", m_selfDeviceInfo.m_pModel);
					ansObj.put("lenovo_id", m_selfDeviceInfo.m_pLenovoId);
					ansObj.put("device_ip", m_selfDeviceInfo.m_ip);
					// The port is sent as a number, so m_port must hold a decimal integer string.
					ansObj.put("device_port",
							Integer.parseInt(m_selfDeviceInfo.m_port));
					ansObj.put("device_lanport", m_selfDeviceInfo.m_LanPort);
					ansObj.put("device_longitude", m_selfDeviceInfo.m_deviceLongitude);
					ansObj.put("device_tatitude", m_selfDeviceInfo.m_deviceLatitude);
					// The extra hardware and client fields come from the DeviceCache self entry,
					// not from m_selfDeviceInfo.
					EnhanceDevice me = DeviceCache.getInstance().myself();
					ansObj.put("deviceManufacturer", me.getDeviceManufacturer());
					ansObj.put("deviceBrand", me.getDeviceBrand());
					ansObj.put("lang", me.getLang());
					ansObj.put("os", "android");
					ansObj.put("osVersion", me.getOsVersion());
					ansObj.put("sdkVersion", String.valueOf(me.getSdkVersion()));
					ansObj.put("horizontalResolution", String.valueOf(me.getHorizontalResolution()));
					ansObj.put("verticalResolution", String.valueOf(me.getVerticalResolution()));
					ansObj.put("dpi", String.valueOf(me.getDpi()));
					ansObj.put("deviceIdType", me.getDeviceIdType());
					ansObj.put("clientVersion", me.getClientVersion());
					ansObj.put("packageName", me.getPackageName());
					ansObj.put("channel", String.valueOf(me.getChannel()));
					ansObj.put("is_lenovo", String.valueOf(me.isLenovo()));
					ansObj.put("is_root", String.valueOf(me.hasRoot()));
					ansObj.put("has_sim", String.valueOf(me.hasSim()));
					ansObj.put("has_sd",  String.valueOf(me.hasSd()));
					
					List<SFServiceInfo> serviceList = m_selfDeviceInfo.m_pServiceList;
					// The "services" key is left out entirely when this device has no services, so
					// readers must use has("services"), as the response_device_info handler does.
					if (serviceList.size() > 0) {
						JSONArray jsonlist = new JSONArray();
						for (SFServiceInfo item : serviceList) {
							String service_name = item.getServiceName();
							String service_id = item.getServiceId();

							JSONObject jsonobj = new JSONObject();
							jsonobj.put("service_name", service_name);
							jsonobj.put("service_id", service_id);
							jsonobj.put("service_status", item.getStatus());
							jsonobj.put("service_type", item.getServiceType());
							// 开放开始端口的输出
							int dataPort = item.getDataPort();
							// Port fields are written only when positive; 0 or a negative value
							// means the key is absent.
							if(dataPort > 0){
								jsonobj.put("data_port", dataPort);
							}
							
							int commandPort = item.getCommandPort();
							if(commandPort > 0){
								jsonobj.put("command_port", commandPort);
							}
							
							jsonlist.put(jsonobj);
						}
						ansObj.put("services", jsonlist);
					}
					// 设置准备的put信息
					pListChat.m_body = ansObj.toString();
					// 进行发送
					m_pBindBus.sendMessage(pListChat, false);
				}

			} catch (RemoteException e) {
				// The same catch covers every listener call above, so one failing listener stops
				// the rest for this message.
				mLog.printAndSave(TAG, "get recvd msg error");
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg pRequest)
	{
		// Incoming requests are never handled here; every call returns -1.
		return -1;
	}

	
	@Override
	public int onResponse(SFRespMsg pResponse)
	{
		// Only responses from the "p2p_checker" service are used; anything else is logged and
		// ignored.
		if (pResponse.m_pServiceName.equals("p2p_checker")) {
			try {
				// The first response argument must be a JSON object string. An empty m_args list
				// or a non-object value throws an exception that is not caught here.
				JSONTokener jsonTokener = new JSONTokener(
						(String) pResponse.m_args.get(0));

				JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
				String action = jsonObj.optString("action");
				if (action.equalsIgnoreCase("rsp_net_type")) {
					String device_id = jsonObj.optString("des_devid");
					String ip = jsonObj.optString("des_ip");
					String port = jsonObj.optString("p2pproxy_port");
					String nettype = jsonObj.optString("net_type");
					mLog.printAndSave(TAG,CLS+"P2P response status to launcher ~~~~~~~~"
							+ device_id + " " + ip + ":" + port);
					synchronized (m_pDeviceList) {
						// Updates only known devices. The IP is always replaced, but the port is
						// replaced only when the net type is "wlan"; for other types the stored
						// port stays.
						if (m_pDeviceList.containsKey(device_id)) {
							SFDeviceInfo deviceInfo = (SFDeviceInfo) m_pDeviceList
									.get(device_id);
							deviceInfo.setNetType(nettype);
							deviceInfo.m_ip = ip;
                            if(nettype.equalsIgnoreCase("wlan")){
                              deviceInfo.m_port = port;
                            }
						}
					}
                    showDeviceChange(device_id, "p2pchecker");
				}
				// This line is logged after every p2p_checker response, including ones whose
				// action is not "rsp_net_type".
				mLog.printAndSave(TAG,
						CLS + "######### P2P module has reset the device information");
			} catch (JSONException e) {
				mLog.printAndSave(TAG,
						CLS + "######### P2P module parse netType error");
				e.printStackTrace();
			}
		} else {
			mLog.printAndSave(TAG, "not a P2P checker response, ignore it~~~");
		}
		return 0;
	}

	public void postConnectShow(String log){
		showDeviceList(log);
	}
	
	public void registerDeviceListener(ISFDeviceListener pListener)
	{
		// Duplicates are not checked, so a listener registered twice gets each event twice until
		// it is removed twice.
		devlisteners.addElement(pListener);
		
	}
	
	synchronized void removeSelfService(String name)
	{
		int i;
		
		// Returns right away for a null or empty list, so the loop below never dereferences null.
		if(m_selfDeviceInfo.m_pServiceList == null || m_selfDeviceInfo.m_pServiceList.isEmpty())
			return;
		
		for(i = 0; i < m_selfDeviceInfo.m_pServiceList.size();i++)
		{
			SFServiceInfo info = (SFServiceInfo) m_selfDeviceInfo.m_pServiceList.get(i);
			if(info.getServiceName().equals(name))
			{
				m_selfDeviceInfo.m_pServiceList.remove(m_selfDeviceInfo.m_pServiceList.get(i));
				// Steps back after a removal so that the item moved into slot i is checked next.
				// For example, removing "A" from [A, A, B] checks index 0 twice and leaves [B].
				i--;
			}
		}
	}
	
	@Override
	public int request(SFReqMsg pRequest)
	{
		//自己将自己加入到client管理器中,保证SF服务中客户端会收到消息
		SFClientManager.getClientManager().addClient(this);
		m_pBindBus.request(pRequest);
		return 0;
	}
	
	public void resetAllNetDeviceInfoList() {
		synchronized (m_pDeviceList) {
			// Locks are taken in this order, the device map and then the initial list; any other
			// code that takes both should use the same order to avoid deadlock.
			synchronized (m_InitialDeviceInfoList) {

				List<SFDeviceInfo> arrays = new ArrayList<SFDeviceInfo>();

				mLog.printAndSave(TAG,	"LaunchService: the total device count : "
								+ arrays.size());

				for (int i = 0; i < arrays.size(); i++) {
					SFDeviceInfo deviceInfo = arrays.get(i);
					// For each candidate other than this device, with an id not yet known and the
					// same protocol version, the same object goes into both maps, marked offline
					// with an empty connect mask.
					if ((deviceInfo.m_pDeviceId.equals(m_selfDeviceInfo.m_pDeviceId)) == false) {
						if (m_pDeviceList.containsKey(deviceInfo.m_pDeviceId) == false) {
							if (deviceInfo.m_protocolVersion
									.equals(m_selfDeviceInfo.m_protocolVersion)) {
								m_pDeviceList.put(deviceInfo.m_pDeviceId,
										deviceInfo);
								((SFDeviceInfo)m_pDeviceList.get(deviceInfo.m_pDeviceId)).m_pStatus = "offline";
								((SFDeviceInfo)m_pDeviceList.get(deviceInfo.m_pDeviceId)).setConnectMethod(0);
								m_InitialDeviceInfoList.put(deviceInfo.m_pDeviceId, deviceInfo);
								((SFDeviceInfo)m_InitialDeviceInfoList.get(deviceInfo.m_pDeviceId)).m_pStatus = "offline";
								((SFDeviceInfo)m_InitialDeviceInfoList.get(deviceInfo.m_pDeviceId)).setConnectMethod(0);
							}
						}
					} // if
				} // for

				mLog.printAndSave(TAG,	"LaunchService: JJJJJthe capable device count : "
								+ m_pDeviceList.size());
			}

			// Dumps the table while the map lock is still held; showDeviceList takes the same
			// monitor again, which Java allows for the same thread.
			showDeviceList(TAG1);
		}
	}

	//结束消息，通过SF,直接和某一个具体服务进行通信
	@Override
	public int response(SFRespMsg pResponse)
	{
		// Responses are passed straight to the bus without being checked here.
		m_pBindBus.response(pResponse);
		return 0;
	}
	
	/**
	 * Logs every peer and then this device. Each entry is printed field by field, and the connect
	 * mask is shown as labels such as "USB IGRS XMPP ".
	 */
	public void showDeviceList(String tag)
	{
		// Holding the map lock for the whole dump keeps the key iterator from failing if another
		// thread adds a device partway through.
		synchronized (m_pDeviceList) {
			Iterator iter = m_pDeviceList.keySet().iterator();
			mLog.printAndSave(tag, CLS + "###################################################################");
			while(iter.hasNext())
			{
				String key = (String) iter.next();
				SFDeviceInfo obj = (SFDeviceInfo)m_pDeviceList.get(key);
				// @@ for debug
				mLog.printAndSave(tag, CLS + " usename : " + obj.m_pUserUid);
				mLog.printAndSave(tag, CLS + " ip : " + obj.m_ip);
				mLog.printAndSave(tag, CLS + " port : " + obj.m_port);
				mLog.printAndSave(tag, CLS + " desc : " + obj.m_desc);
				mLog.printAndSave(tag, CLS + " deviceid : " + obj.m_pDeviceId);
				mLog.printAndSave(tag, CLS + " devicetype : " + obj.m_pDeviceType);
				mLog.printAndSave(tag, CLS + " lenovoid : " + obj.m_pLenovoId);
				mLog.printAndSave(tag, CLS + " protocol type : " + obj.m_protocolType);
				mLog.printAndSave(tag, CLS + " device alias : " + obj.m_deviceAlias);
				mLog.printAndSave(tag, CLS + " device download path : " + obj.m_downloadPath);
				mLog.printAndSave(tag, CLS + " device protocol version : " + obj.m_protocolVersion);
				mLog.printAndSave(tag, CLS + " device build version : " + obj.buildVersion);
				String connectType = "";
				if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_USB)!=0)
				{
					connectType = connectType + "USB ";
				}
				if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_LAN)!=0)
				{
					connectType = connectType + "IGRS ";
				}
				if((obj.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_WAN)!=0)
				{
					connectType = connectType + "XMPP ";
				}
				mLog.printAndSave(tag, CLS + " device connect type : " + connectType);
				mLog.printAndSave(tag, CLS + " status : " + obj.m_pStatus);
				
				mLog.printAndSave(tag, CLS + " services info: ");
				if (obj.m_pServiceList!=null && !obj.m_pServiceList.isEmpty()) {
					for(int i = 0; i < obj.m_pServiceList.size(); i++)
					{
						SFServiceInfo strService = (SFServiceInfo)obj.m_pServiceList.get(i);
						mLog.printAndSave(tag, CLS + "           --------------------------------------------------");
						mLog.printAndSave(tag, CLS + " serviceid : " + strService.getServiceId());
						mLog.printAndSave(tag, CLS + " servicename : " + strService.getServiceName());
						mLog.printAndSave(tag, CLS + " servicetype : " + strService.getServiceType());
						mLog.printAndSave(tag, CLS + " servicestatus : " + strService.getStatus());
					}
				}
				else {
					mLog.printAndSave(tag, CLS + "        no service in device: " + obj.m_pDeviceId);
				}			
				
				mLog.printAndSave(tag, CLS + "================================================================");
			}
			// The self record is printed under the map lock, not the service monitor that the self
			// service methods use.
			mLog.printAndSave(tag, CLS + "SelfDeviceInfo: ");
			mLog.printAndSave(tag, CLS + " usename : " + m_selfDeviceInfo.m_pUserUid);
			mLog.printAndSave(tag, CLS + " ip : " + m_selfDeviceInfo.m_ip);
			mLog.printAndSave(tag, CLS + " deviceid : " + m_selfDeviceInfo.m_pDeviceId);
			mLog.printAndSave(tag, CLS + " devicetype : " + m_selfDeviceInfo.m_pDeviceType);
			mLog.printAndSave(tag, CLS + " lenovoid : " + m_selfDeviceInfo.m_pLenovoId);
			mLog.printAndSave(tag, CLS + " protocol type : " + m_selfDeviceInfo.m_protocolType);
			mLog.printAndSave(tag, CLS + " device alias : " + m_selfDeviceInfo.m_deviceAlias);
			mLog.printAndSave(tag, CLS + " device download path : " + m_selfDeviceInfo.m_downloadPath);
			mLog.printAndSave(tag, CLS + " device protocol version : " + m_selfDeviceInfo.m_protocolVersion);
			mLog.printAndSave(tag, CLS + " device build version : " + m_selfDeviceInfo.buildVersion);
			String connectType = "";
			if((m_selfDeviceInfo.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_USB)!=0)
			{
				connectType = connectType + "USB ";
			}
			if((m_selfDeviceInfo.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_LAN)!=0)
			{
				connectType = connectType + "IGRS ";
			}
			if((m_selfDeviceInfo.getConnectMethod() & SFDeviceInfo.CONNECT_TYPE_WAN)!=0)
			{
				connectType = connectType + "XMPP ";
			}
			mLog.printAndSave(tag, CLS + " device connect type : " + connectType);
			mLog.printAndSave(tag, CLS + " services info: ");
			if (m_selfDeviceInfo.m_pServiceList!=null && !m_selfDeviceInfo.m_pServiceList.isEmpty()) {
				for(int i = 0; i < m_selfDeviceInfo.m_pServiceList.size(); i++)
				{
					SFServiceInfo strService = (SFServiceInfo)m_selfDeviceInfo.m_pServiceList.get(i);
					mLog.printAndSave(tag, CLS + "           --------------------------------------------------");
					mLog.printAndSave(tag, CLS + " serviceid : " + strService.getServiceId());
					mLog.printAndSave(tag, CLS + " servicename : " + strService.getServiceName());
					mLog.printAndSave(tag, CLS + " servicetype : " + strService.getServiceType());
					mLog.printAndSave(tag, CLS + " servicestatus : " + strService.getStatus());
				}
			}
			else {
				mLog.printAndSave(tag, CLS + "        no service in selfdevice ");
			}			
			mLog.printAndSave(tag, CLS + "================================================================");
			mLog.printAndSave(tag, CLS + "####################################################################");
		}
	}

	public void unregisterDeviceListener(ISFDeviceListener pListener) {
		// Removes only the first matching registration; a listener added twice stays registered
		// once.
		devlisteners.removeElement(pListener);
	}
}
