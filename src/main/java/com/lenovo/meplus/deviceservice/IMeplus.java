/*
 * Defines the contract of a device service plus the callback interfaces it reports through. The
 * start methods return TaskInfoSendTo handles, and the pause, resume, cancel and IResponseListener
 * methods take those handles. Services registered with an IRequestListener are reached through
 * request, response and push, addressed by device id and service name. Other methods list and look
 * up devices, send messages to apps or devices, and handle cloud files, box user info and PC
 * access.
 */
package com.lenovo.meplus.deviceservice;

import java.util.List;

public interface IMeplus
{

	public static interface IResponseListener
	{
		/**
		 * The result and the progress, size and status fields are all passed as strings.
		 */
		public void onOperateFinished(TaskInfoSendTo info, String result);
		public void onProgress(TaskInfoSendTo info, String progress, String size, String status, String cloudpath);
	}
	public static interface IRequestListener
	{
	public void onRequestSendTo(String from, String to, String clientName, String body);
	}
	public static interface IDeviceListener
	{
		public void onUpdate(MeplusDevice device);
		public void onSelfUpdate(MeplusDevice device);
		public void onOnline(MeplusDevice device, String connectType);
		public void onOffline(MeplusDevice device, String connectType);
	}

	public static interface IXmppListener
	{
		public void onNotifyXmppStatus(int status);
		public void onLoseNetwork();
	}
	public static interface IMessageListener
	{
		public void onReceive(String deviceId, String fromId, String appName, String message);
	}

	public static interface IAppManageListener
	{
		public int onCommand(String command, String info);
		public int onUpdateNotification(String appName, String[] deployInfo);
		public void onAppInstall(String appName, String version, String description, String path);
		public void onAppUnInstall(String appName, String version, String description);
		public int onVisibility(String appName, String[] deployInfo);
		public String onScreenCapture();
	}

	public static interface IRingtoneListener
	{
		public void onRingtoneFinished(String ringtoneUrl,String errorCode,String errorDescription);
	}

	public static interface IServletService
	{
		/**
		 * The parameter lists are raw Lists; the element type is not stated here. Both methods
		 * take and return byte arrays.
		 */
		public byte[] doGet(List getParamterList, byte[] byteData);
		public byte[] doPost(List getParamterList, byte[] byteData);
	}

	public static interface IWallpaperListener
	{
		public void onWallpaperFinished(String imageUrl,String errorCode,String errorDescription);
	}

	public String getVerifyCode();
	public String getAccessToken(String account, String password);
	public void login(String account, String password);
	public void unregisterApplication();
	/**
	 * Only the cloud variant takes an encrypted flag. All three variants return a task handle.
	 */
	public TaskInfoSendTo startSendToCloud(SendToParam param, boolean encrypted);
	public TaskInfoSendTo startSendToDevice(SendToParam param);
	public TaskInfoSendTo startSendToDeviceByPath(SendToParam param);

	/**
	 * Pause and resume report an int, while cancel reports nothing.
	 */
	public int pauseSend(TaskInfoSendTo tis);
	public int resumeSend(TaskInfoSendTo tis);
	public void cancelSend(TaskInfoSendTo tis);

	public TaskInfoSendTo[] querySend(String sessionId);

	/**
	 * Services are registered and unregistered by name. The listener receives sender, receiver,
	 * client name and body for each request.
	 */
	public int registerService(String serviceName, String version, String description, boolean enableAuth, IRequestListener listener);
	public int unregisterService(String serviceName);

	/**
	 * Registering a status listener returns an int, but unregistering returns nothing.
	 */
	public int registerTaskStatusNotify(IResponseListener listener);
	public void unregisterTaskStatusNotify(IResponseListener listener);
	public void registerDeviceListener(IDeviceListener listener);
	public void unregisterDeviceListener(IDeviceListener listener);

	/**
	 * request and response share one parameter list, so a reply can reuse the requestId of the
	 * request it answers.
	 */
	public int request(String deviceId, String serviceName, String requestId, String modelName, String operationName, String content);
	public int response(String deviceId, String serviceName, String requestId, String modelName, String operationName, String content);

	public int push(String deviceId, String action, String resourceName, String resourceId, String modelName, String content);

	/**
	 * These device lists are raw Lists. Single-device lookups go through getDeviceInfoById and
	 * return a MeplusDevice.
	 */
	public List getDeviceAliasList();
	public List getDeviceAliasListByService(String serviceName);
	public List getDeviceIdList();
	public List getDeviceIdListByService(String filterService);
	public List getDeviceInfoList();
	public List getInitialDeviceInfoList();
	public MeplusDevice getDeviceInfoById(String deviceId);

	public boolean isOnline(String deviceId);

	public String getDeviceIpById(String deviceId);
	public String getDevicePortById(String deviceId);

	public List getServiceList(String deviceId);
	public List getSelfServiceList();

	public String getSelfDeviceId();
	public MeplusDevice getSelfDeviceInfo();

	public void enable3GNetDiscover();
	public void disable3GNetDiscover();
	public int get3GNetDiscoverStatus();

	public void register3GControlListener(I3GListener listener);
	public void unregister3GControlListener(I3GListener listener);

	public interface I3GListener
	{
		public void onChangeComplete();
	}

    /**
     * The target device is described by device id, MAC, interface, config and IP, all passed as
     * strings.
     */
    public int sendWakeupMessage(String deviceid,String mac,String interFace,String config,String ip);

	public void changeAppsLimitation(int percentage, boolean isRequest);

	public void registerXmppListener(IXmppListener listener);
	public void unregisterXmppListener(IXmppListener listener);

	public int registerMessageListener(IMessageListener listener);
	public void unregisterMessageListener(IMessageListener listener);

	public void broadcastMessageToApp(String appName, String message);
	public void broadcastMessageToDevice(String message);
	public boolean sendMessageToApp(String deviceId, String appId, String message);
	public boolean sendMessageToDevice(String toId, String message);
	/**
	 * These overloads repeat the four messaging methods above with an extra int channel argument.
	 */
	public void broadcastMessageToApp(String appName, String message, int mepluschannel);
	public void broadcastMessageToDevice(String message, int mepluschannel);
	public boolean sendMessageToApp(String deviceId, String appId, String message, int mepluschannel);
	public boolean sendMessageToDevice(String toId, String message, int mepluschannel);

	public int deleteFileOnCloud(String filespath);

	public BoxInfo getMyboxUserInfo(String userid);
	public String cancelAuthorizedPc(String pcId);
	public String authorizePcAccess(String desc, int minutes);
	public String queryAuthorizedPc();
	public String refusePcAccess(String deviceid);
	public String getAccount();
}
