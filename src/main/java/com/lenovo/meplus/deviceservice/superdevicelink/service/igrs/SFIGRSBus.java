/*
 * Carries JSON messages between devices on the local network over an SFSocketManager, in both
 * directions. Outgoing push, response and chat messages are addressed by resolving the device id
 * after '@' in m_to to an IP and LAN port through the shared DeviceCache, then serialized by
 * MessageGenerator. Incoming socket text arrives in doCommand, which dispatches on message_type
 * and hands the result to the registered SFMessageCallback. Ping and pong form a readiness
 * handshake that connect starts. startServer blocks until conntected sets the condition flag, and
 * exit clears the flag and stops the socket manager.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFMessageCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SFIGRSBus extends SFBaseBus
{
	static final String TAG = "SFIGRSBus1";
	LogUtils mLog = LogUtils.getLogUtils();

	private DeviceCache cache = null;
	private SFMessageCallback msgCallback = null;
	SFSocketManager lanSocketManager = null;

	/**
	 * Read in the startServer wait loop and written by conntected and exit, which can run on other
	 * threads, so it is volatile.
	 */
	private volatile boolean condition = false;

	private boolean isConnected = false;

	public static final String MESSAGETYPE = "messagetype";
	public static final String MESSAGETYPE_NORMAL = "bald";
	public static final String MESSAGETYPE_PING = "ping";
	public static final String MESSAGETYPE_PONG = "pong";

	public SFIGRSBus(Context i_pContext)
	{
		// The socket manager gets this bus and the message type tag "2", which doCommand also
		// stamps on every message it forwards.
		lanSocketManager = new SFSocketManager(i_pContext, this,msgCallback,"2");
		cache = DeviceCache.getInstance();
	}

	public void connect(String remoteIP, int remotePort) {
		// Starts the readiness handshake by sending a ping with is_ready set to the string
		// is_ready and this device's id as from_device, so the peer can answer with a pong
		// addressed back to that id. A JSONException is only printed, and the possibly partial
		// message is still sent.
		JSONObject msg = new JSONObject();
		try {
			msg.put("message_type", MESSAGETYPE_PING);
			msg.put("is_ready", "is_ready");
			msg.put("from_device", cache.myself().getDeviceInfo().m_pDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lanSocketManager.sendClientMessage(remoteIP, remotePort, msg.toString(), cache.myself().getDeviceInfo().m_pDeviceId, true);
	}
	
	/**
	 * 得到与目标连接状态
	 * @return
	 */
	public int connectedStatus(){
		// Reports the socket manager's error code; startServer returns this value once it stops
		// waiting.
		return lanSocketManager.getErrorCode();
	}

	public void conntected()
	{
		condition = true;
	}
	
	/**
	 * service的接收消息的回调函数
	 * 
	 * @param m_body
	 */
	@Override
	public void doCommand(String m_body)
	{
		mLog.printAndSave(TAG, "parse socket content~~~~~~~~~~~~~: " + m_body);
		try {
			// Any JSONException in the branches below, including getString on a missing key such
			// as is_ready, ends parsing and drops the message after printing the trace.
			JSONObject jsonBody = new JSONObject(m_body);
			String type = jsonBody.has("message_type") ? jsonBody.getString("message_type") : null;
			String serviceName = jsonBody.has("service_name") ? jsonBody.getString("service_name") : null;
			String clientName = jsonBody.has("client_name") ? jsonBody.getString("client_name") : null;
			// ping and pong match case-insensitively, while request, response and message below
			// must match exactly; an unknown or absent type is ignored.
			if(MESSAGETYPE_PING.equalsIgnoreCase(type)){
				mLog.printAndSave(TAG, "recieved ping from PC");
				String isReady = jsonBody.getString("is_ready");
				// Only a ping whose is_ready equals is_ready is answered, and the pong echoes the
				// sender's from_device as to_device so the sender can tell the reply is meant for
				// it.
				if("is_ready".equalsIgnoreCase(isReady)){
					JSONObject msg = new JSONObject();
					msg.put("message_type", MESSAGETYPE_PONG);
					msg.put("is_ready", "ready_ok");
					msg.put("to_device", jsonBody.getString("from_device"));
					msg.put("from_device", cache.myself().getDeviceInfo().m_pDeviceId);
					lanSocketManager.sendMessage(msg.toString());
					mLog.printAndSave(TAG, "send pong " + msg.toString());
				}
			} else if(MESSAGETYPE_PONG.equalsIgnoreCase(type)){
				mLog.printAndSave(TAG, "recieved pong from PC");
				String isReady = jsonBody.getString("is_ready");
				// A pong counts only if it says ready_ok and its to_device is this device's id, so
				// a pong addressed to another device is ignored. It is then handed to the callback
				// as a launch_service chat message whose body JSON carries ready_ok.
				if("ready_ok".equalsIgnoreCase(isReady) && jsonBody.getString("to_device").equalsIgnoreCase(cache.myself().getDeviceInfo().m_pDeviceId)){
					SFChatMsg msg = new SFChatMsg();
					msg.m_appId = clientName;
					msg.m_pServiceName = "launch_service";
					msg.msgType = "2";
					msg.m_pClientName = jsonBody.getString("from_device");
					msg.m_from = msg.m_pClientName;
					JSONObject json = new JSONObject();
					json.put("service_name", "launch_service");
					json.put("client_name", jsonBody.getString("from_device"));
					json.put("body", isReady);
					msg.m_body = json.toString();
					mLog.printAndSave(TAG, "ready to deal pong with message service");
					if (msgCallback != null)
						msgCallback.onRecvMessage(msg);
				}
			}
			else if ("request".equals(type)) {
				if(msgCallback != null){
					SFReqMsg msg = new SFReqMsg();
					String from = jsonBody.has("from_device") ? jsonBody.getString("from_device") : null;
					String to = jsonBody.has("to_device") ? jsonBody.getString("to_device") : null;
					String body = jsonBody.has("body") ? jsonBody.getString("body") : null;
					// Without service_name, a request is delivered as a plain chat message whose
					// body is the body field. With one, it becomes an SFReqMsg that carries the
					// body as its single argument.
					if(serviceName == null){
						SFChatMsg msg_temp = new SFChatMsg();
						msg_temp.m_from = from;
						msg_temp.m_to = to;
						msg_temp.m_appId = clientName;
						msg_temp.msgType = "2";
						msg_temp.m_body = body;
						msgCallback.onRecvMessage(msg_temp);
					}
					else{
						msg.m_appId = clientName;
						msg.m_from = from;
						msg.m_to = to;
						msg.m_pClientName = clientName;
						msg.m_pServiceName = serviceName;
						msg.m_args.add(body);
						msg.msgType = "2";
						msgCallback.onRequest(msg);
					}
				}
			}else if ("response".equals(type)) {
				if(msgCallback != null){
					String from = jsonBody.has("from_device") ? jsonBody.getString("from_device") : null;
					String to = jsonBody.has("to_device") ? jsonBody.getString("to_device") : null;
					String body = jsonBody.has("body") ? jsonBody.getString("body") : null;
					// Same split as for requests: no service_name means a chat message, otherwise
					// an SFRespMsg.
					if(serviceName == null){
						SFChatMsg msg_temp = new SFChatMsg();
						msg_temp.m_from = from;
						msg_temp.m_to = to;
						msg_temp.m_appId = clientName;
						msg_temp.msgType = "2";
						msg_temp.m_body = body;
						msgCallback.onRecvMessage(msg_temp);
					}
					else{
						SFRespMsg msg = new SFRespMsg();
						msg.m_appId = clientName;
						msg.m_from = from;
						msg.m_to = to;
						msg.m_pClientName = clientName;
						msg.m_pServiceName = serviceName;
						msg.m_args.add(body);
						msg.msgType = "2";
						msgCallback.onResponse(msg);
					}
				}
			}
			else if ("message".equals(type)) {
				String from = jsonBody.has("from_device") ? jsonBody.getString("from_device") : null;
				String to = jsonBody.has("to_device") ? jsonBody.getString("to_device") : null;

				SFChatMsg msgTemp = new SFChatMsg();
				msgTemp.m_from = from;
				msgTemp.m_to = to;
				msgTemp.m_appId = clientName;
				msgTemp.m_pServiceName = serviceName;
				msgTemp.msgType = "2";
				// Unlike request and response, the whole received JSON text is passed on as the
				// body, not just its body field.
				msgTemp.m_body = m_body;
				if (msgCallback != null)
					msgCallback.onRecvMessage(msgTemp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * cliect注销
	 * 
	 */
	@Override
	public void exit(boolean i_bBlocked)
	{
		// Cleared first so that a later startServer waits again. The socket manager is stopped on
		// a new thread so exit returns without waiting for it, and any exception from stop is only
		// logged.
		condition = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					lanSocketManager.stop();
				}catch(Exception e){
					mLog.printAndSave(TAG, e.toString() + e);
				}
			}
		}).start();
	}

	public int getPort()
	{
		return lanSocketManager.getServerPort();
	}

	@Override
	public int push(SFPushMsg i_pMsg)
	{
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		String from = cache.myself().getDeviceInfo().m_pDeviceId;

		// m_to must split on '@' into exactly two parts, and the part after the '@' is the device
		// id. For example, 'app@dev1' gives dev1, while 'a@b@c' or a value with no '@' returns -1.
		String[] arr = i_pMsg.m_to.split("@");
		if (arr.length != 2) {
			return -1;
		}
		String to = arr[1];
		if (TextUtils.isEmpty(to))
			return -1;
		// The id is resolved to an IP and LAN port through DeviceCache. A return of 0 means the
		// message was handed to sendClientMessage, not that it arrived.
		SFDeviceInfo deviceIn = cache.getDevice(to);
		String ip = deviceIn.m_ip;
		int port = deviceIn.m_LanPort;
		
		mLog.printAndSave(TAG, i_pMsg.getArg(0));
		// Only the first argument of the push message is sent as its content.
		String message = MessageGenerator.createMessage("push", from, to, i_pMsg.m_appId, i_pMsg.m_pServiceName,
				i_pMsg.getArg(0));
		lanSocketManager.sendClientMessage(ip, port, message, from, false);
		return 0;
	}

	@Override
	public int request(SFReqMsg i_pMsg)
	{
		return 0;
	}

	@Override
	public SFDeviceInfo request(SFReqMsg i_pMsg, String deviceId)
	{
		return null;
	}

	@Override
	public int response(SFRespMsg i_pMsg)
	{
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		String from = cache.myself().getDeviceInfo().m_pDeviceId;
		String to;

		// Addresses the reply the same way as push: the device id after '@' is looked up for IP
		// and port, and only the first argument is serialized as a response message.
		String[] arr = i_pMsg.m_to.split("@");
		if (arr.length != 2) {
			return -1;
		}
		to = arr[1];
		if (TextUtils.isEmpty(to))
			return -1;

		SFDeviceInfo deviceIn = cache.getDevice(to);
		String ip = deviceIn.m_ip;
		int port = deviceIn.m_LanPort;
		
		mLog.printAndSave(TAG, i_pMsg.getArg(0));
		String message = MessageGenerator.createMessage("response", from, to, i_pMsg.m_appId,
				i_pMsg.m_pServiceName, i_pMsg.getArg(0));
		lanSocketManager.sendClientMessage(ip, port, message, from, false);
		return 0;
	}

	@Override
	public int sendMessage(SFChatMsg i_pMsg)
	{
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		String from = cache.myself().getDeviceInfo().m_pDeviceId;
		String to;

		// Same addressing as push, but the chat body rather than an argument is sent, with type
		// message.
		String[] arr = i_pMsg.m_to.split("@");
		if (arr.length != 2) {
			return -1;
		}
		to = arr[1];
		if (TextUtils.isEmpty(to))
			return -1;

		SFDeviceInfo deviceIn = cache.getDevice(to);
		String ip = deviceIn.m_ip;
		int port = deviceIn.m_LanPort;
		
		mLog.printAndSave(TAG, i_pMsg.m_body);
		String message = MessageGenerator.createMessage("message", from, to, i_pMsg.m_appId,
				i_pMsg.m_pServiceName, i_pMsg.m_body);
		lanSocketManager.sendClientMessage(ip, port, message, from, false);
		return 0;
	}

	@Override
	public void setCallback(SFMessageCallback i_pCallback)
	{
		msgCallback = i_pCallback;
	}

	/**
	 * 启动服务器
	 * 
	 * @return
	 */
	public int startServer()
	{
		mLog.printAndSave(TAG, "starting lan server");

		// Holds this object's monitor so that wait can be called. The socket manager is started
		// only if it is not already running. The loop re-checks condition each time wait returns,
		// so a spurious wakeup or an interrupt just waits again until conntected has set the flag.
		synchronized (this) {
			if(!lanSocketManager.isRunning())
				lanSocketManager.start();
			while (!condition) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return connectedStatus();
	}

}
