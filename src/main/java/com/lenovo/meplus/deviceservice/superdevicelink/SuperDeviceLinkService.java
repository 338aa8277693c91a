/*
 * Android Service that runs the device link. On creation it copies its config asset into private
 * storage, creates the link API, registers the connectivity and SDK-message receivers and builds
 * its own device description. Logins run on a background thread started by configServiceAndRun:
 * startCore calls superDeviceRegister, and its three per-channel results become bits in the self
 * device's connect method. The binder, the receivers and limitMgr all read and change this
 * object's fields, such as loginParam, the listener vectors, the flags and gLimitation. CUP
 * callbacks pass their results to the binder's syncRequest through static fields and notifyAll on
 * this object.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.TaskInfoSendTo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.app.SFLSFService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFHttpDeviceDiscover;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLaunchService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLoginCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SuperDeviceLinkAPI;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.Smackable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SuperDeviceLinkService extends Service implements SFLoginCallback {
    private static final String CLS = "SuperDeviceLinkService: ";
    private static final String INTERNAL_ERROR = "-65535";
    private static final String TAG = "superdevicelink1";
    private static final String TAG1 = "superdevicelinkservice";
    public static final int ERR_USB = 0;
    public static final int ERR_IGRS = 1;
    public static final int ERR_XMPP = 2;
    public static final int ERRLIST_MAX = 3;
    private static final int AUTHENED = 0;
    private static final int CONNECTED = 1;
    private static final int DISABLE_WAN = 1;
    private static final int DISABLE_LAN = 2;
    
    /**
     * Results of CUP callbacks read by syncRequest; each holds INTERNAL_ERROR until a callback
     * stores a value.
     */
    static String cupNewTaskId = INTERNAL_ERROR;
    static String cupBoxInfo = INTERNAL_ERROR;
    static String cupDelStatus = INTERNAL_ERROR;
    /**
     * Shared login settings: [0] id, [1] token, [2] server port, [3] server domain, [4] device id,
     * [5] server ip, [6] BOSH port. They are filled by onCreate, setLoginParam and the binder's
     * login.
     */
    static String[] loginParam = new String[7];

    private static int[] errnos = new int[ERRLIST_MAX];
    /**
     * Set while a login thread from configServiceAndRun runs; other callers return or poll on it.
     */
    private boolean loginProtectFlag = false;
    private boolean firstInitedFlag = false;
    /**
     * Set in onDestroy; configServiceAndRun and startCore check it so that a login already under
     * way stops early.
     */
    boolean destroyFlag = false;
    boolean mobileStreamControlFlag = false;
    Context context = null;
    /**
     * Holds the info of the most recently registered client service only, because each
     * registerService call clears it first.
     */
    List SrvInfoList = new ArrayList();
    /**
     * ISFXmppListener callbacks that receive login status and network loss; mobileListeners holds
     * ISF3GCtrlListener callbacks.
     */
    Vector listeners = new Vector();
    Vector mobileListeners = new Vector();
    private NetworkStatusReceiver NSRecvr = new NetworkStatusReceiver(this);
    private InternalMsgReceiver IMRecvr = new InternalMsgReceiver(this);
    limitationManager limitMgr = new limitationManager(this);
    private SFBaseService LSFService = null;
    RObjectStore rStore = new RObjectStore();
    /**
     * Combined limitation from limitMgr: 4, 2 and 1 are set when no app leaves cable, LAN or WAN
     * open. It is passed to superDeviceRegister and superDeviceUnregister.
     */
    int gLimitation = 0;
    /**
     * Last status given to xmppLoginStatusCB other than CONNECTED; -1 before the first report.
     */
    private int preSavedStatus = -1;
    private int RunTimes = 0;
    SharedPreferences mPrefs;
    LogUtils mLog = null;
    
    Smackable mSmackable;

    private SuperDeviceLinkAPI LinkAPI;
    private String protocol_version = null;
    private String build_version;

    static {
        // The USB, IGRS and XMPP slots all start at INTERNAL_ERROR.
        errnos[0] = Integer.valueOf(INTERNAL_ERROR);
        errnos[1] = Integer.valueOf(INTERNAL_ERROR);
        errnos[2] = Integer.valueOf(INTERNAL_ERROR);
    }

    /**
     * Writes 0x3 XORed with the three channel bits into the self connect method; it is called on
     * network loss and on 3G disable, before unregistering.
     */
    final void ClrLaunchParam() {
        getLinkAPI().getLauncherService().getSelfDevInfo()
                .setConnectMethod(0x00000003 ^ (SFDeviceInfo.CONNECT_TYPE_WAN | SFDeviceInfo.CONNECT_TYPE_LAN | SFDeviceInfo.CONNECT_TYPE_USB));
    }

    /**
     * Copies the login settings and local facts (alias, type, active address, model, versions)
     * into the launcher's self device info and marks it offline. It uses [0] for both user id
     * fields, [4] for the device id and [3] for the description.
     */
    final void SetLaunchParam(String[] param) {
        SFLaunchService lService = getLinkAPI().getLauncherService();
        SFDeviceInfo deviceInfo = lService.getSelfDevInfo();
        
        // Update lenovoId and deviceId information
        deviceInfo.m_pLenovoId = param[0];
        deviceInfo.m_pDeviceId = param[4];
        deviceInfo.m_pUserUid = param[0];
        deviceInfo.m_deviceAlias = SFUtils.getDeviceAlias(context);
        deviceInfo.m_pDeviceType = SFUtils.getDeviceType(context);
        deviceInfo.m_protocolType = "1";
        deviceInfo.m_ip = SFUtils.getActiveNetWorkAddress(context);
        // The device cache's own entry gets the same address so that both copies agree.
        DeviceCache.getInstance().myself().getDeviceInfo().m_ip = deviceInfo.m_ip;
        deviceInfo.m_port = "6223";

        deviceInfo.m_desc = param[3];
        deviceInfo.m_downloadPath = Environment.getExternalStorageDirectory().getPath() + "/MagicplusDefault/";
        deviceInfo.m_protocolVersion = this.protocol_version;
        deviceInfo.buildVersion = this.build_version;
        deviceInfo.m_pStatus = "offline";
        deviceInfo.m_pModel = Build.MODEL;
        String type = checkAvailableNetworkType(context);
        // With a network up, any connect method other than USB alone resets the network device
        // lists. Without a network, the method becomes the USB bit, but only if gLimitation does
        // not also hold that bit.
        if (!type.equals("none")) {
            if (deviceInfo.getConnectMethod() != SFDeviceInfo.CONNECT_TYPE_USB) {// usb disconnect, clear all net
                                                     // SFDeviceInfo
                lService.resetAllNetDeviceInfoList();
            }
        } else {// network unavailable,config as usb mode
            deviceInfo.setConnectMethod(~gLimitation & SFDeviceInfo.CONNECT_TYPE_USB);
        }
    }

    /**
     * Sends a chat message to one device and returns the link API's result. It returns -1 when the
     * forced channels miss the destination's routes or when no route is found. A message to this
     * device itself uses the from address as to and passes true to sendMessage.
     */
    final int buildAndSendMessage(String dstDeviceId, String appId, String srvName, String content, int forceMask) {
        String dstLenovoId = null;
        int mask = 0;

        // A nonzero forceMask requires the destination to be known to GetDeviceInfoById. Its
        // complement within the three channel bits becomes the mask, so forceMask LAN gives mask
        // USB|WAN and leaves only LAN for optimumRoute.
        if (forceMask != 0) {
            int routes = getLinkAPI().GetDeviceInfoById(dstDeviceId).getConnectMethod();
            if ((routes & forceMask) == 0) {
                mLog.printAndSave(TAG, CLS + "APP CHOOSE A BAD CHANNEL -----------> " + forceMask);
                return -1;
            }
            // every channel outside the forced ones is masked
            mask = forceMask ^ (SFDeviceInfo.CONNECT_TYPE_USB | SFDeviceInfo.CONNECT_TYPE_LAN | SFDeviceInfo.CONNECT_TYPE_WAN);
        }

        dstLenovoId = getLinkAPI().GetLenovoIdByDeviceId(dstDeviceId);
        // When the lookup returns the null-id marker, this device's own id from getSelfLenovoId is
        // put in the address instead.
        if ("LENOVO_NULL_ID".equalsIgnoreCase(dstLenovoId)) {
            mLog.printAndSave(TAG, CLS
                    + "FATAL.........SEND_MESSAGE Can't determin the dst lenovo ID, use self lenovoId instead, maybe the wrong way");
            dstLenovoId = getLinkAPI().getSelfLenovoId();
        }
        SFChatMsg chatMsg = new SFChatMsg();
        chatMsg.m_from = getLinkAPI().getSelfDeviceId();
        if (dstDeviceId.equals(getLinkAPI().getSelfDeviceId())) {
            chatMsg.m_to = chatMsg.m_from;
        } else {
            chatMsg.m_to = dstLenovoId + "@" + dstDeviceId;
        }

        // "100" is optimumRoute's value for no route, which the return below turns into -1.
        chatMsg.msgType = optimumRoute(dstDeviceId, mask, forceMask);
        chatMsg.m_appId = appId;
        chatMsg.m_pClientName = appId;
        chatMsg.m_pServiceName = srvName;
        chatMsg.m_body = content;

        mLog.printAndSave(TAG, "sendMessage to:  " + chatMsg.m_to + " Channel: " + chatMsg.msgType + " content: "
                + chatMsg.m_body);
        return chatMsg.msgType == "100" ? -1 : (dstDeviceId.equals(getLinkAPI().getSelfDeviceId()) ? getLinkAPI()
                .sendMessage(chatMsg, true) : getLinkAPI().sendMessage(chatMsg, false));
    }

    /**
     * Returns "wifi" or "mobile" by matching the active network's type name in all upper or all
     * lower case. It returns "none" when there is no active network, when the network is
     * unavailable, or when its type is neither, for example "ETHERNET".
     */
    final String checkAvailableNetworkType(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con.getActiveNetworkInfo() != null) {
            if (con.getActiveNetworkInfo().isAvailable()) {
                if (con.getActiveNetworkInfo().getTypeName().contains("WIFI")
                        || con.getActiveNetworkInfo().getTypeName().contains("wifi")) {
                    mLog.printAndSave(TAG, CLS + "wifi network on ++++++++++++++");
                    return "wifi";
                } else if (con.getActiveNetworkInfo().getTypeName().contains("MOBILE")
                        || con.getActiveNetworkInfo().getTypeName().contains("mobile")) {
                    mLog.printAndSave(TAG, CLS + "mobile network on ++++++++++++++");
                    return "mobile";
                }
            }
        }
        mLog.printAndSave(TAG, CLS + " network is unavailable ++++++++++++++");
        return "none";
    }

    /**
     * Turns a per-channel result into a bit: 0 (AUTHENED) becomes 1 and any other code 0, so
     * results {0, 10001, 0} give stat 0b101 = 5 below.
     */
    final int checkLogin(int input) {
        return (input == AUTHENED) ? CONNECTED : 0;
    }

    /**
     * Starts at most one background login at a time. It returns at once after destroy or while a
     * login is running; otherwise it sets the protect flag and starts the thread, which clears the
     * flag after notifying listeners. needUnregister drops the existing registrations first.
     */
    final synchronized void configServiceAndRun(boolean needUnregister) {
        mLog.printAndSave(TAG1, CLS + "ready to init service... run times: " + RunTimes++);
        if (destroyFlag) {
            mLog.printAndSave(TAG1, ">>>>>>>>>>>>>>>>>>>>>" + "start logging, but service already destroied, return");
            return;
        }
        if (getLoginThreadProtectFlag() == true) {
            mLog.printAndSave(TAG1, ">>>>>>>>>>>>>>>>>>>>>has been logging, return");
            return;
        }

        // The flag is checked and set inside this synchronized method, so two concurrent callers
        // cannot both start a thread.
        setLoginThreadProtectFlag(true);
        new Thread() {
            public void run() {
                if (needUnregister) {
                    getLinkAPI().superDeviceUnregister(false, 0);
                }
                SetLaunchParam(loginParam);
                int[] result = startCore(loginParam);
                if (destroyFlag) {
                    mLog.printAndSave(TAG, CLS + " >>>>>>>>>>>>>>>>>>>>>"
                            + "start logging after upload device info, but service already destroied, return<<<<<<<<<<<<<<<<<<< ");
                    return;
                }

                // Bit 2 comes from result[0], bit 1 from result[1] and bit 0 from result[2], in
                // the ERR_USB, ERR_IGRS and ERR_XMPP order; any nonzero stat marks the device
                // online.
                int stat = (checkLogin(result[0]) << 2) | (checkLogin(result[1]) << 1) | checkLogin(result[2]);
                getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(stat);
                if (stat != 0x00000000) {
                    getLinkAPI().getLauncherService().getSelfDevInfo().m_pStatus = "online";
                }

                // Broadcast login notification
                mLog.printAndSave(TAG, "################listener size : " + listeners.size());
                for (int i = 0; i < listeners.size(); i++)
                    try {
                        // here, we inform the user only at the end, so only return xmpp status
                        ((ISFXmppListener) listeners.get(i)).onNotifyXmppStat(result[2]);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }

                setLoginThreadProtectFlag(false);
            }
        }.start();
    }

    /**
     * Unregisters with the first flag true and then shuts the link API down; it runs on
     * onDestroy's worker thread before LinkAPI is cleared.
     */
    final void exitService() {
        mLog.printAndSave(TAG, CLS + "SuperDeviceLink exiting...");
        getLinkAPI().superDeviceUnregister(true, 0);
        mLog.printAndSave(TAG, CLS + "SuperDeviceLink superDeviceUnregistered.");
        getLinkAPI().superDeviceExit();
        mLog.printAndSave(TAG, CLS + "SuperDeviceLink service exited.");
    }

    final boolean getLoginThreadProtectFlag() {
        return loginProtectFlag;
    }

    final boolean isStreamControlled() {
        return mobileStreamControlFlag;
    }

    /**
     * Picks the first of USB, LAN and WAN that the mask leaves open and that both this device's
     * connect method and the destination support. It returns that bit's value as a string, or
     * "100" when none qualifies. For LAN and WAN, the forced channels count as destination
     * support.
     */
    private String optimumRoute(String dstDeviceId, int mask, int forceMask) {
        String optimumChoice = "100";
        int ipConfig = getLinkAPI().GetDeviceInfoById(getLinkAPI().getSelfDeviceId()).getConnectMethod();
        SFDeviceInfo dstDevice = getLinkAPI().GetDeviceInfoById(dstDeviceId);
        int routes = 0;
        // An unknown destination has no routes unless this device's connect method is exactly USB,
        // in which case USB is assumed.
        if (dstDevice != null) {
            routes = dstDevice.getConnectMethod();
        } else if (ipConfig == SFDeviceInfo.CONNECT_TYPE_USB) {
            mLog.printAndSave(TAG, CLS + "USB mode Can't get device info from remote id, set directly");
            routes = SFDeviceInfo.CONNECT_TYPE_USB;
        }

        if ((mask & SFDeviceInfo.CONNECT_TYPE_USB) == 0 && (routes & SFDeviceInfo.CONNECT_TYPE_USB) != 0 && (ipConfig & SFDeviceInfo.CONNECT_TYPE_USB) != 0) {
            optimumChoice = "" + SFDeviceInfo.CONNECT_TYPE_USB;
        } else if ((mask & SFDeviceInfo.CONNECT_TYPE_LAN) == 0 && ((routes | forceMask) & SFDeviceInfo.CONNECT_TYPE_LAN) != 0
                && (ipConfig & SFDeviceInfo.CONNECT_TYPE_LAN) != 0) {
            optimumChoice = "" + SFDeviceInfo.CONNECT_TYPE_LAN;
        } else if ((mask & SFDeviceInfo.CONNECT_TYPE_WAN) == 0 && ((routes | forceMask) & SFDeviceInfo.CONNECT_TYPE_WAN) != 0
                && (ipConfig & SFDeviceInfo.CONNECT_TYPE_WAN) != 0) {
            optimumChoice = "" + SFDeviceInfo.CONNECT_TYPE_WAN;
        }

        mLog.printAndSave(TAG, CLS + "mask: " + mask + " routes: " + routes + " " + ipConfig + " cause route: "
                + optimumChoice);
        return optimumChoice;
    }

    /**
     * Sets loginParam[4] to this device's id and [5], [6], [2], [3] from the [xmpp] section of the
     * core config. A key the config lacks keeps its old value, and [0] and [1] are never touched
     * here.
     */
    final void setLoginParam() {
        loginParam[4] = SFUtils.getDeviceID(this);
        String func = SFUtils.getCoreConfig(context, "serverip", "[xmpp]");
        if (func != null) {
            loginParam[5] = func;
        }
        func = SFUtils.getCoreConfig(context, "boshserverport", "[xmpp]");
        if (func != null) {
            loginParam[6] = func;
        }
        func = SFUtils.getCoreConfig(context, "serverport", "[xmpp]");
        if (func != null) {
            loginParam[2] = func;
        }
        func = SFUtils.getCoreConfig(context, "serverdomain", "[xmpp]");
        if (func != null) {
            loginParam[3] = func;
        }
    }

    final void setLoginThreadProtectFlag(boolean flag) {
        loginProtectFlag = flag;
    }

    /**
     * Copies the named asset into the app's private file of the same name, 1024 bytes at a time at
     * increasing file positions, with errors printed and ignored. The length comes from
     * available(); for example, 2500 bytes are copied as chunks of 1024, 1024 and 452 at positions
     * 0, 1024 and 2048.
     */
    private void setPrivateData(String key) {
        InputStream source;
        FileOutputStream dest;
        try {
            source = context.getAssets().open(key);
            dest = context.openFileOutput(key, Context.MODE_PRIVATE);

            ReadableByteChannel srcChannel = Channels.newChannel(source);
            FileChannel dstChannel = dest.getChannel();

            int len = source.available();
            for (int i = 0; i < len; i += 1024) {
                if (i + 1024 < len)
                    dstChannel.transferFrom(srcChannel, i, 1024);
                else
                    dstChannel.transferFrom(srcChannel, i, len - i);
            }

            srcChannel.close();
            dstChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns three per-channel codes in errnos order. It needs loginParam[0] and loginParam[1] to
     * be non-null, which onCreate sets up. An empty id or token, no network, a failed device-info
     * upload, or a destroy during the upload each give 10001 in all three slots without
     * registering.
     */
    final int[] startCore(String[] loginParam) {
        int[] result = new int[3];
        String networkType = checkAvailableNetworkType(context);
        if (loginParam[0].isEmpty() || loginParam[1].isEmpty() || networkType.equals("none")) {
            result[2] = 10001;
            result[1] = 10001;
            result[0] = 10001;
            return result;
        }
        if ((loginParam[0] != null) && loginParam[0].contains("@")) {
            loginParam[0] = loginParam[0].split("@")[0] + "\\40" + loginParam[0].split("@")[1];
        }

        EnhanceDevice selfDev = DeviceCache.getInstance().myself();
        SFDeviceInfo selfDevDesc = selfDev.getDeviceInfo();
        selfDevDesc.m_pLenovoId = loginParam[0];
        selfDevDesc.m_pUserUid = loginParam[0];

        SFDeviceInfo lanchSelfDev = getLinkAPI().getLauncherService().getSelfDevInfo();
        lanchSelfDev.m_pLenovoId = loginParam[0];
        lanchSelfDev.m_pUserUid = loginParam[0];
        if (!SFHttpDeviceDiscover.uploadDeviceInfo(this, selfDev) || destroyFlag) {
            mLog.printAndSave(TAG, CLS + " >>>>>>>>>>>>>>>>>>>>>"
                    + "upload device failed or service destroied<<<<<<<<<<<<<<<<<<< ");
            result[2] = 10001;
            result[1] = 10001;
            result[0] = 10001;
            return result;
        }

        if (!loginParam[0].isEmpty() && !loginParam[1].isEmpty() && !networkType.equals("none")) {
            // With mobile active and stream control on, registration passes false as its first
            // argument instead of true; gLimitation is passed either way.
            if (networkType.equals("mobile") && isStreamControlled()) {
                mLog.printAndSave(TAG, CLS + " >>>>>>>>>>>>>>>>>>>>>"
                        + "start with stream control mode<<<<<<<<<<<<<<<<<<< ");
                result = getLinkAPI().superDeviceRegister(false, loginParam, mSmackable, gLimitation);
            } else {
                mLog.printAndSave(TAG, CLS + " >>>>>>>>>>>>>>>>>>>>>"
                        + "start with all channel mode<<<<<<<<<<<<<<<<<<< ");
                result = getLinkAPI().superDeviceRegister(true, loginParam, mSmackable, gLimitation);
            }
        } else { 
            mLog.printAndSave(TAG, CLS + " >>>>>>>>>>>>>>>>>>>>>"
                    + "start with usb only mode<<<<<<<<<<<<<<<<<<< ");
            result = getLinkAPI().superDeviceRegister(false, loginParam, null, 3);
        }
        return result;
    }

    /**
     * Fills the from and to addresses, the route from optimumRoute with no mask and no forcing,
     * the client, service and app names, and the content as an added argument; it always returns
     * 0. When the from device equals the destination, to is the same as from.
     */
    public int buildMessage(SFBaseMsg sdlMsg, String fromDeviceId, String toDeviceId, String appId, String type,
            String service, String content) {
        String dstLenovoId = getLinkAPI().GetLenovoIdByDeviceId(toDeviceId);
        // When the lookup returns the null-id marker, this device's id from getSelfLenovoId is
        // used in the to address.
        if (dstLenovoId.equalsIgnoreCase("LENOVO_NULL_ID")) {
            mLog.printAndSave(TAG, CLS
                    + "FATAL.........Message Can't determin the dst lenovo ID, use self lenovoId instead, may corrupt");
            dstLenovoId = getLinkAPI().getSelfLenovoId();
        }
        sdlMsg.m_from = getLinkAPI().getSelfLenovoId() + "@" + fromDeviceId;
        if (fromDeviceId.equals(toDeviceId)) {
            sdlMsg.m_to = sdlMsg.m_from;
        } else {
            sdlMsg.m_to = dstLenovoId + "@" + toDeviceId;
        }

        // optimum channel selection, mask=0, forcemask=0
        sdlMsg.msgType = optimumRoute(toDeviceId, 0, 0);
        sdlMsg.m_pClientName = appId;
        sdlMsg.m_pServiceName = service;
        sdlMsg.m_appId = appId;
        sdlMsg.addArg(content);
        return 0;
    }

    public SuperDeviceLinkAPI getLinkAPI() {
        return LinkAPI;
    }

    @Override
    public IBinder onBind(Intent intent) {
        mLog.printAndSave(TAG1, CLS + "onBind.");
        return SDLBinder;
    }

    /**
     * Copies sdk_config.ini into private storage, reads the log and version settings, registers
     * both receivers, initialises the link API and fills loginParam before building the self
     * device info. configServiceAndRun is not called here; a login starts from the binder's login
     * or from a reconnect broadcast.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        destroyFlag = false;
        context = this.getApplicationContext();
        LinkAPI = new SuperDeviceLinkAPI();
        setPrivateData("sdk_config.ini");

        // Logging to file is on only when the [sdk] save_log value is "1".
        mLog = LogUtils.createLogUtils("SDLService", "1".equals(SFUtils.getCoreConfig(context, "save_log", "[sdk]")));
        mLog.printAndSave(TAG1, CLS + "onCreate.");
        try {
            int nVerCode = (context.getPackageManager().getPackageInfo(
                    getPackageName(), 0)).versionCode;
            build_version = "" + nVerCode;
            mLog.printAndSave(TAG, CLS + "build_version: " + build_version);
        } catch (PackageManager.NameNotFoundException e) {
            mLog.printAndSave(TAG, CLS + "Can't find protocol version, Use default");
            build_version = "0";
        }

        protocol_version = "2";
        mLog.printAndSave(TAG, CLS + "Protocol version: " + protocol_version);

        // Thread-policy violations are only logged, not fatal.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        registerReceiver(NSRecvr, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(IMRecvr, new IntentFilter("com.lenovo.meplus.sdk.message"));

        // get user preference
        mPrefs = getSharedPreferences("config.xml", MODE_PRIVATE);
        // Stream control starts off on each creation.
        mobileStreamControlFlag = false;

        getLinkAPI().superDeviceInit(this);
        // Empty strings rather than null, so that startCore's isEmpty checks can run before any
        // login.
        loginParam[0] = "";
        loginParam[1] = "";
        setLoginParam();
        SetLaunchParam(loginParam);
        mSmackable = new Smackable(context);
        mSmackable.registerLoginCB(this);

        LSFService = new SFLSFService(this);
        getLinkAPI().registerService(LSFService);
        mLog.printAndSave(TAG1, CLS + "onCreate finished.");
    }

    /**
     * CUP callback that stores the delete status and wakes any syncRequest waiting on this
     * service; onGetBoxInfo and onInitSendComplete do the same for their own fields.
     */
    public void onDeleted(String status) {
        synchronized (this) {
            mLog.printAndSave(TAG, CLS + "######### onDeleted -- status = " + status);
            cupDelStatus = status;
            this.notifyAll();
            mLog.printAndSave(TAG, CLS + "######### After Delete Notify");
        }

    }

    /**
     * Marks the service destroyed so that running logins stop early. Unregistering and exiting the
     * link API run on a separate thread, which then clears LinkAPI. The receivers and stored
     * callbacks are released on the calling thread.
     */
    @Override
    public void onDestroy() {
        mLog.printAndSave(TAG1, CLS + "onDestroy.");
        destroyFlag = true;
        firstInitedFlag = false;
        new Thread() {
            public void run() {
                exitService();
                setLinkAPI(null);
            }
        }.start();
        unregisterReceiver(NSRecvr);
        unregisterReceiver(IMRecvr);
        rStore.clear();
        LogUtils.destroy(); 
        super.onDestroy();
        mLog.printAndSave(TAG1, CLS + "onDestroy finished.");
    }

    // Callback to notify that Box info has been recieved.
    public void onGetBoxInfo(String status) {
        synchronized (this) {
            mLog.printAndSave(TAG, CLS + "######### onGetBoxInfo -- recieve boxInfo = " + status);
            cupBoxInfo = status;
            this.notifyAll();
            mLog.printAndSave(TAG, CLS + "######### After BoxInfo Notify");
        }
    }

    // Callback to notify that Init Send complete and return the new Gen taskID.
    public void onInitSendComplete(String status) {
        synchronized (this) {
            mLog.printAndSave(TAG, CLS + "######### onInitSendComplete -- recieve new taskID = " + status);
            cupNewTaskId = status;
            this.notifyAll();
            mLog.printAndSave(TAG, CLS + "######### After InitSend Notify");
        }
    }

    public void onOperateFinished(TaskInfoSendTo taskInfo, String status) {
    }

    @Override
    public void onRebind(Intent intent) {
        mLog.printAndSave(TAG1, CLS + "onRebind.");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLog.printAndSave(TAG1, CLS + "onUnbind.");
        return super.onUnbind(intent);
    }

    public void setLinkAPI(SuperDeviceLinkAPI linkAPI) {
        LinkAPI = linkAPI;
    }

    /**
     * The single binder that onBind returns, created during field initialisation after the fields
     * above it.
     */
    private final ISuperDeviceLink.Stub SDLBinder = new SuperDeviceLinkBinder(this);

    private LoginTask loginTask = null;

    /**
     * Handles XMPP status reports. AUTHENED adds the WAN bit, marks the device online and sets the
     * XMPP errno. CONNECTED only gives the new connection to the XMPP bus. Any other status that
     * follows an AUTHENED one clears the network devices. Every status except CONNECTED is saved
     * and sent to each XMPP listener.
     */
    @Override
    public void xmppLoginStatusCB(int status) {
        // Called first for every status, CONNECTED included.
        mSmackable.activeReconnection();
        mLog.printAndSave(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> XMPP login status -----------> " + status);
        if (status == AUTHENED) {
            int method = getLinkAPI().getLauncherService().getSelfDevInfo().getConnectMethod()
                    | SFDeviceInfo.CONNECT_TYPE_WAN;
            getLinkAPI().getLauncherService().getSelfDevInfo().setConnectMethod(method);
            getLinkAPI().getLauncherService().getSelfDevInfo().setStatus("online");
            getLinkAPI().getVBus().setErrnoList(-1, -1, AUTHENED);
            firstInitedFlag = true;
        } else if (status == CONNECTED) {
            getLinkAPI().getVBus().getXmppBus().setConnection(mSmackable.getConnection());
            mLog.printAndSave(TAG, "set connection to xmpp bus ~~~~~~~ "
                    + mSmackable.getConnection().getConnectionID());
            return;// XMPP in connection strage needn't inform continue the others, just return
        } else if (preSavedStatus == AUTHENED) {
            getLinkAPI().getLauncherService().clearAllNetworkDevices();
        }

        preSavedStatus = status;

        // Broadcast login notification
        for (int i = 0; i < listeners.size(); i++)
            try {
                ((ISFXmppListener) listeners.get(i)).onNotifyXmppStat(status);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
    }
}
