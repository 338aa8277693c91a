/*
 * Exposes the IMeplus API for one application id by passing calls to an SFDeviceProxy that the
 * constructor creates. Most methods forward their arguments unchanged. The message, push, request
 * and response methods first require the content to parse as a JSON object; if it does not, they
 * send nothing and return -1, false or nothing. The cloud and file-transfer methods build a JSON
 * command, send it with the proxy's request call to the "cup" service, and turn the string reply
 * into a number, a BoxInfo or a task id. They build and send while holding one shared lock, so
 * those exchanges never overlap.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MeplusApplication implements IMeplus {
    private static final String TAG = "superdevicelink1";
    private static final String CLS = "MeplusApplication ";

    private Context ctx;
    private String mAppID;
    /**
     * Created once in the constructor and used by every method, so all calls from this application
     * share its state.
     */
    private SFDeviceProxy mSFDeviceServer;
    private MeplusRuntime.IMeplusServiceReadyListener mServiceReadyListener;

    /**
     * Held by deleteFileOnCloud, getMyboxUserInfo, startSendToCloud and startSendToDevice.
     * startSendToDeviceByPath reaches it through startSendToDevice.
     */
    private Lock mJLock = new ReentrantLock();

    /**
     * limit is the connection bitmask that MeplusRuntime.setAppLimitation builds, and listener is
     * MeplusRuntime's shared ready listener. Both go straight to the proxy together with the app
     * id.
     */
    public MeplusApplication(Context ctx, String id, String platform, String pcAppId, int limit,
            MeplusRuntime.IMeplusServiceReadyListener listener) {
        mAppID = id;
        this.ctx = ctx;
        mServiceReadyListener = listener;
        mSFDeviceServer = new SFDeviceProxy(ctx, id, limit, listener);
    }

    /**
     * Accepts only text that parses as a JSON object: "{\"a\":1}" passes, while "[1]" or plain
     * words fail, log an error and return false.
     */
    private boolean isJson(String content) {
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException ex) {
            Log.e(TAG, CLS + "message is not a json object, not support");
            return false;
        }
    }

    @Override
    public String authorizePcAccess(String id, int timeout) {
        return mSFDeviceServer.authorizePcAccess(id, timeout);
    }

    @Override
    public void broadcastMessageToApp(String srcAppID, String msg, int destCount) {
        // Content that is not JSON is dropped with only a log line, and the caller gets no sign of
        // it. This app's own id is passed ahead of srcAppID.
        if (isJson(msg)) {
            mSFDeviceServer.broadcastMessageToApp(mAppID, srcAppID, msg, destCount);
        }
    }

    @Override
    public void broadcastMessageToApp(String srcAppID, String msg) {
        if (isJson(msg)) {
            // The overload without destCount passes 0 in its place.
            mSFDeviceServer.broadcastMessageToApp(mAppID, srcAppID, msg, 0);
        }
    }

    @Override
    public void broadcastMessageToDevice(String msg) {
        if (isJson(msg)) {
            // Sends with this app's id as the sender and a destCount of 0. All four broadcast
            // forms skip content that is not JSON.
            mSFDeviceServer.broadcastMessageToDevice(mAppID, msg, 0);
        }
    }

    @Override
    public void broadcastMessageToDevice(String msg, int destCount) {
        if (isJson(msg)) {
            mSFDeviceServer.broadcastMessageToDevice(mAppID, msg, destCount);
        }
    }

    @Override
    public String cancelAuthorizedPc(String pcID) {
        return mSFDeviceServer.cancelAuthorizedPc(pcID);
    }

    @Override
    public void cancelSend(TaskInfoSendTo taskinfo) {
        // Does nothing except log; the task is not touched.
        Log.d(TAG, "Not implement cancelSend YET!");

    }

    @Override
    public void changeAppsLimitation(int limitation, boolean enableMdns) {
        mSFDeviceServer.changeAppsLimitation(limitation, enableMdns);
    }

    @Override
    public int deleteFileOnCloud(String name) {
        // The lock is taken before the JSON is built, and the finally block releases it on every
        // exit, including the parse-failure path.
        mJLock.lock();
        try {
            JSONObject jsObj = new JSONObject();
            JSONObject context = new JSONObject();
            String action = "delete";
            Log.d(TAG, CLS + "ready to delete cloud file: " + name);

            jsObj.put("action", action);
            jsObj.put("file_name", name);

            // The context object holds the same fixed values on every call and does not depend on
            // name.
            context.put("device_id", "123");
            context.put("file_id", "10029");
            context.put("route", "/mydata/video");
            context.put("user_id", "xyz@mail.example");
            jsObj.put("context", context);

            String json = jsObj.toString();
            // Sender and receiver are both this device. The request id is the decimal text of
            // json.hashCode(), so deleting the same name twice produces the same id. The final 4
            // sits where startSendToCloud passes b.getTimeOut().
            String data = mSFDeviceServer.request(mSFDeviceServer.getSelfDeviceId(),
                    mSFDeviceServer.getSelfDeviceId(), mAppID, Integer.toString(json.hashCode())
                    , "cup", json, true, 4);

            Log.d(TAG, CLS + "deleted cloud file: " + data);
            // The reply must be a decimal integer; a null or non-numeric reply is logged and
            // gives -1.
            return Integer.parseInt(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e(TAG, CLS + "delete cloud file reply is not a number");
        } finally {
            mJLock.unlock();
        }
        // Reached when building the JSON throws JSONException or the reply is not a number.
        return -1;
    }

    @Override
    public void disable3GNetDiscover() {
        mSFDeviceServer.disable3GNetDiscover();
    }

    @Override
    public void enable3GNetDiscover() {
        mSFDeviceServer.enable3GNetDiscover();
    }

    @Override
    public int get3GNetDiscoverStatus() {
        return mSFDeviceServer.get3GNetDiscoverStatus();
    }

    @Override
    public String getAccessToken(final String user, final String password) {
        return mSFDeviceServer.getAccessToken(user, password);
    }

    @Override
    public String getAccount() {
        return mSFDeviceServer.getAccount();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getDeviceAliasList() {
        return mSFDeviceServer.GetDeviceAliasList();
    }

    @Override
    public List getDeviceAliasListByService(String serviceType) {
        return mSFDeviceServer.GetDeviceAliasListByService(serviceType);
    }

    @Override
    public List getDeviceIdList() {
        // The list is logged only when it is non-null; a null list is returned as it is.
        List list = mSFDeviceServer.GetDeviceIdList();
        if (list != null) {
            Log.i(TAG, "devices length = " + list.size() + "," + list);
        }
        return list;
    }

    @Override
    public List getDeviceIdListByService(String serviceType) {
        return mSFDeviceServer.GetDeviceIdListByService(serviceType);
    }

    @Override
    public MeplusDevice getDeviceInfoById(String deviceId) {
        return mSFDeviceServer.GetDeviceInfoById(deviceId);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getDeviceInfoList() {
        return mSFDeviceServer.GetDeviceInfoList();
    }

    @Override
    public String getDeviceIpById(String deviceId) {
        return mSFDeviceServer.GetDeviceIpById(deviceId);
    }

    @Override
    public String getDevicePortById(String deviceId) {
        return mSFDeviceServer.GetDevicePortById(deviceId);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getInitialDeviceInfoList() {
        return mSFDeviceServer.GetInitialDeviceInfoList();
    }

    @Override
    public BoxInfo getMyboxUserInfo(String deviceId) {
        // Uses the same lock and the same fixed context as deleteFileOnCloud, but sends the action
        // "getMyboxUserInfo" with no file name.
        mJLock.lock();
        try {
            BoxInfo boxinfo = new BoxInfo();
            JSONObject jsObj = new JSONObject();
            JSONObject context = new JSONObject();
            String action = "getMyboxUserInfo";
            Log.d(TAG, CLS + "upload to cloud");

            jsObj.put("action", action);

            context.put("device_id", "123");
            context.put("file_id", "10029");
            context.put("route", "/mydata/video");
            context.put("user_id", "xyz@mail.example");
            jsObj.put("context", context);

            String json = jsObj.toString();
            // The deviceId argument goes in the second position, where deleteFileOnCloud passes
            // this device's own id.
            String data = mSFDeviceServer.request(mSFDeviceServer.getSelfDeviceId(), deviceId,
                    mAppID, Integer.toString(json.hashCode()), "cup", json, true,
                    4);
            Log.d(TAG, CLS + "upload to cloud: " + data);
            // The reply is read as "total:free". For "1000:400", the total space is 1000 and the
            // free space is 400. A null reply, or one without a colon, returns a BoxInfo whose
            // fields were never set.
            if (data != null && data.contains(":")) {
                boxinfo.setTotalSpace(Long.parseLong(data.split(":")[0]));
                boxinfo.setFreeSpace(Long.parseLong(data.split(":")[1]));
            }
            return boxinfo;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mJLock.unlock();
        }
        // Reached only when building the JSON throws JSONException, so callers must handle null.
        return null;
    }

    @Override
    public String getSelfDeviceId() {
        return mSFDeviceServer.getSelfDeviceId();
    }

    @Override
    public MeplusDevice getSelfDeviceInfo() {
        // Looks up this device's own entry in the same device table that getDeviceInfoById uses.
        return mSFDeviceServer.GetDeviceInfoById(mSFDeviceServer.getSelfDeviceId());
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getSelfServiceList() {
        return mSFDeviceServer.getSelfServiceList();
    }

    @Override
    public List getServiceList(String deviceId) {
        return mSFDeviceServer.getServiceList(deviceId);
    }

    @Override
    public String getVerifyCode() {
        return mSFDeviceServer.getVerifyCode();
    }

    @Override
    public boolean isOnline(String deviceId) {
        return mSFDeviceServer.isOnline(deviceId);
    }

    @Override
    public void login(String user, String password) {
        mSFDeviceServer.login(user, password);
    }

    @Override
    public int pauseSend(TaskInfoSendTo taskId) {
        Log.d(TAG, "Not implement pauseSend YET!");
        // Does nothing except log, and always returns 0. resumeSend behaves the same way, and
        // querySend returns null.
        return 0;
    }

    @Override
    public int push(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        // -1 means content is not a JSON object; otherwise the proxy's result is returned unchanged.
        return !isJson(content) ? -1 : mSFDeviceServer.push(fromDeviceId, toDeviceId, appId, requestId,
                serviceName, content);
    }

    @Override
    public String queryAuthorizedPc() {
        return mSFDeviceServer.queryAuthorizedPc();
    }

    @Override
    public TaskInfoSendTo[] querySend(String deviceId) {
        Log.d(TAG, "Not implement querySend YET!");
        return null;
    }

    @Override
    public String refusePcAccess(String id) {
        return mSFDeviceServer.refusePcAccess(id);
    }

    @Override
    public void register3GControlListener(IMeplus.I3GListener listener) {
        mSFDeviceServer.register3GControlListener(listener);
    }

    @Override
    public void registerDeviceListener(IMeplus.IDeviceListener listener) {
        mSFDeviceServer.registerDeviceListener(listener);
    }

    @Override
    public int registerMessageListener(IMeplus.IMessageListener listener) {
        // Always returns 0; the proxy's call gives back no status here.
        mSFDeviceServer.registerMessageListener(listener);
        return 0;
    }

    @Override
    public int registerService(String serviceName, String serviceType, String extraProfile,
            boolean isSecure, IMeplus.IRequestListener l) {
        return mSFDeviceServer.registerService(serviceName, serviceType, extraProfile, isSecure, l);
    }

    @Override
    public int registerTaskStatusNotify(IMeplus.IResponseListener l) {
        // The response listener is registered under this app's id, which is the same id the
        // transfer methods put in push_target. unregisterTaskStatusNotify removes it under that
        // same id.
        mSFDeviceServer.registerCupClient(mAppID, l);
        return 0;
    }

    @Override
    public void registerXmppListener(IMeplus.IXmppListener listener) {
        mSFDeviceServer.registerXmppListener(listener);
    }

    @Override
    public int request(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        // Uses the six-argument request form, whose int result is returned as it is. The cloud
        // methods use the eight-argument form, which returns the reply text.
        return !isJson(content) ? -1 : mSFDeviceServer.request(fromDeviceId, toDeviceId, appId, requestId,
                serviceName, content);
    }

    @Override
    public int response(String fromDeviceId, String toDeviceId, String appId, String requestId,
            String serviceName, String content) {
        // Like request, a reply whose content is not JSON gives -1 and nothing is sent.
        return !isJson(content) ? -1 : mSFDeviceServer.response(fromDeviceId, toDeviceId, appId, requestId,
                serviceName, content);
    }

    @Override
    public int resumeSend(TaskInfoSendTo taskId) {
        Log.d(TAG, "Not implement resumeSend YET!");
        return 0;
    }

    @Override
    public boolean sendMessageToApp(String deviceId, String appId, String msg) {
        // Because && short-circuits, content that is not JSON is never sent. The result is true
        // only when the proxy returns 0, and any other code becomes false.
        return isJson(msg) && mSFDeviceServer.sendMessage(deviceId, mAppID, appId, msg, 0) == 0;
    }

    @Override
    public boolean sendMessageToApp(String deviceId, String appId, String msg, int destCount) {
        return !isJson(msg) ? false : mSFDeviceServer.sendMessage(deviceId, mAppID, appId, msg,
                destCount) == 0;
    }

    @Override
    public boolean sendMessageToDevice(String deviceId, String msg) {
        // The device form passes no target app id; this app's id is still passed as the sender.
        return isJson(msg) && mSFDeviceServer.sendMessage(deviceId, mAppID, msg, 0) == 0;
    }

    @Override
    public boolean sendMessageToDevice(String deviceId, String msg, int destCount) {
        return isJson(msg) && mSFDeviceServer.sendMessage(deviceId, mAppID, msg, destCount) == 0;
    }

    @Override
    public int sendWakeupMessage(String appId, String serviceName, String deviceId, String toUid,
            String msg) {
        // The JSON check is on msg; one that is not a JSON object returns -1 without sending.
        return !isJson(msg) ? -1 : mSFDeviceServer.sendWakeupMessage(appId, serviceName, deviceId,
                toUid, msg);
    }

    @Override
    public TaskInfoSendTo startSendToCloud(SendToParam b, boolean useCloud) {
        mJLock.lock();
        try {
            // The task is tagged with the source device, which is also where the upload request is
            // sent. useCloud travels as the "force" field.
            TaskInfoSendTo info = new TaskInfoSendTo();
            info.setDeviceId(b.getSrcDeviceId());
            JSONObject jsObj = new JSONObject();
            JSONObject context = new JSONObject();
            String action = "upload";
            Log.d(TAG, CLS + "upload to cloud");

            jsObj.put("action", action);
            jsObj.put("file_path", b.getSrcFilePath());
            jsObj.put("file_name", b.getSrcFileName());
            jsObj.put("force", useCloud);
            jsObj.put("dest_path", b.getDstFilePath());
            jsObj.put("dest_name", b.getDstFileName());
            jsObj.put("file_hash", b.getFileHash());
            jsObj.put("file_size", b.getFileSize());
            jsObj.put("dest_type", b.getDstType());

            context.put("device_id", "123456789");
            context.put("file_id", "123456789");
            context.put("route", "/fakeroute");
            context.put("user_id", "fakeid@mail.example");
            jsObj.put("context", context);

            // push_target names this app, the same id that registerTaskStatusNotify uses for its
            // listener.
            jsObj.put("push_target", mAppID);

            String json = jsObj.toString();
            String data = mSFDeviceServer.request(mSFDeviceServer.getSelfDeviceId(),
                    b.getSrcDeviceId(), mAppID, Integer.toString(json.hashCode()), "cup", json,
                    true, b.getTimeOut());
            // The reply is the task id as decimal text, so "57" gives task 57. A null reply gives
            // task id 0, and the TaskInfoSendTo is still returned.
            if (data == null) {
                info.setTaskId(0);
            } else {
                info.setTaskId(Long.parseLong(data));
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mJLock.unlock();
        }
        // Reached only on JSONException; a successful send always returns a TaskInfoSendTo.
        return null;
    }

    @Override
    public TaskInfoSendTo startSendToDevice(SendToParam b) {
        mJLock.lock();
        try {
            // On Android, JSONObject.put with a null value removes the key. Setting "" keeps
            // file_path in the command, and this also changes the caller's SendToParam.
            if (b.getDstFilePath() == null) {
                b.setDstFilePath("");
            }
            TaskInfoSendTo info = new TaskInfoSendTo();
            // The task is tagged with the destination device, which is also where the download
            // request is sent; startSendToCloud uses the source device instead.
            info.setDeviceId(b.getDstDeviceId());
            JSONObject jsObj = new JSONObject();
            JSONObject context = new JSONObject();
            String action = "download";

            jsObj.put("action", action);
            jsObj.put("file_path", b.getDstFilePath());
            jsObj.put("file_name", b.getSrcFileName());
            jsObj.put("file_HKey", b.getUrl());
            jsObj.put("file_hash", b.getFileHash());
            jsObj.put("file_size", b.getFileSize());
            jsObj.put("dest_type", b.getDstType());

            // Exactly one of two keys is written: dest_deviceid, which holds the source device id,
            // when no transfer type is given, or otherwise transfer_type.
            if (b.getTransferType() == null || b.getTransferType().isEmpty()) {
                jsObj.put("dest_deviceid", b.getSrcDeviceId());
            } else {
                jsObj.put("transfer_type", b.getTransferType());
            }
            jsObj.put("src_full_path", b.getSrcFilePath());
            jsObj.put("src_devid", b.getSrcDeviceId());
            jsObj.put("des_devid", b.getDstDeviceId());

            context.put("device_id", "123456789");
            context.put("file_id", "123456789");
            context.put("route", "/fakeroute");
            context.put("user_id", "fakeid@mail.example");
            jsObj.put("context", context);

            jsObj.put("push_target", mAppID);

            Log.d("superdevicelink", "startSendToDevice result --------> " + jsObj.toString(0));
            String json = jsObj.toString();
            String data = mSFDeviceServer.request(mSFDeviceServer.getSelfDeviceId(),
                    b.getDstDeviceId(), mAppID,
                    Integer.toString(json.hashCode()), "cup", json, true, b.getTimeOut());
            // A null reply gives task id 0, the same as in startSendToCloud.
            if (data == null) {
                info.setTaskId(0);
            } else {
                info.setTaskId(Long.parseLong(data));
            }

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mJLock.unlock();
        }
        return null;
    }

    @Override
    public TaskInfoSendTo startSendToDeviceByPath(SendToParam b) {
        // A missing source device defaults to this device. The change is written back into the
        // caller's SendToParam.
        if (b.getSrcDeviceId() == null) {
            b.setSrcDeviceId(mSFDeviceServer.getSelfDeviceId());
        }

        b.setUrl("http://" + mSFDeviceServer.GetDeviceIpById(b.getSrcDeviceId()) + ":"
                + mSFDeviceServer.GetDevicePortById(b.getSrcDeviceId()) + "/api/v1/file/storage"
                + b.getSrcFilePath());
        return startSendToDevice(b);
    }

    @Override
    public void unregister3GControlListener(IMeplus.I3GListener listener) {
        mSFDeviceServer.unregister3GControlListener(listener);
    }

    @Override
    public void unregisterApplication() {
        // The proxy is destroyed first, then the context reference is dropped; the mSFDeviceServer
        // field itself is not cleared.
        mSFDeviceServer.destroy();
        ctx = null;
    }

    @Override
    public void unregisterDeviceListener(IMeplus.IDeviceListener listener) {
        mSFDeviceServer.unregisterDeviceListener(listener);
    }

    @Override
    public void unregisterMessageListener(IMeplus.IMessageListener listener) {
        mSFDeviceServer.unregisterMessageListener(listener);
    }

    @Override
    public int unregisterService(String serviceName) {
        return mSFDeviceServer.unregisterService(serviceName);
    }

    @Override
    public void unregisterTaskStatusNotify(IMeplus.IResponseListener l) {
        mSFDeviceServer.unregisterCupClient(mAppID, l);
    }

    @Override
    public void unregisterXmppListener(IMeplus.IXmppListener listener) {
        mSFDeviceServer.unregisterXmppListener(listener);
    }

}
