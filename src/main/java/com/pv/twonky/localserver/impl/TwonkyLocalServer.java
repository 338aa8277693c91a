/*
 * Base implementation of LocalServer that controls a media server running on the same device
 * through HTTP requests to 127.0.0.1. The RPC port is read from a db.info file in the platform
 * data directory, turned into a base URL by getServerRpcUrl and cached by getRpcUrl. invokeRpc
 * appends a command string to that URL and treats a null answer as failure. RunStateMonitor,
 * started by the constructor, maintains mRunning, and nearly every public operation calls
 * checkRunning first, returning null, false or -1 and setting POWER_DOWN when the server is down.
 * Rescans are followed by a ScanMonitor, and listeners are reached through the mObservers proxy.
 */
package com.pv.twonky.localserver.impl;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.localserver.ClientDevice;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerListener;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;
import com.pv.types.tm_string_class_j;
import com.pv.util.HttpUtils;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class TwonkyLocalServer implements LocalServer {

    private static final String BASE_URI = "http://127.0.0.1:";

    // -------------------------------------------------------------------------

    public static final String TAG = "TwonkyLocalServer";

    // -------------------------------------------------------------------------

    MediaControlDelegate mMediaControl;

    /**
     * Source object passed to every listener callback; it is this object until setThis replaces
     * it.
     */
    LocalServer mThis;

    /**
     * Listener set for LocalServerListener; callers cast its proxy() to LocalServerListener to
     * fire an event.
     */
    ObserverSet mObservers;

    /**
     * Written by the RunStateMonitor thread and read by callers on other threads, hence volatile.
     */
    volatile boolean mRunning;

    /**
     * Non-null while a scan is being followed. It is guarded by this object's lock, which the
     * synchronized start and stop methods hold and ScanMonitor takes when clearing the field.
     */
    ScanMonitor mScanMonitor;

    /**
     * Cached base RPC URL. getRpcUrl fills it on the first successful lookup and never resets it,
     * while a null lookup is retried on each call.
     */
    private String mRpcUrl;

    /**
     * Timeout passed to each HttpUtils request; the constructor sets it to 2000.
     */
    private int mRpcTimeout;

    // -------------------------------------------------------------------------

    public TwonkyLocalServer(MediaControlDelegate mediaControl) {
        // mThis is set first because the monitor thread started at the end of the constructor may
        // pass it to listeners.
        mThis = this;
        mRpcUrl = null;
        mRpcTimeout = 2000;
        mMediaControl = null;
        mObservers = new ObserverSet(LocalServerListener.class);
        mScanMonitor = null;
        // This must come before the next line, because RunStateMonitor's constructor registers
        // itself on mMediaControl.
        mMediaControl = mediaControl;
        new RunStateMonitor(this).start();
    }

    // -------------------------------------------------------------------------
    // Protected instance methods: TwonkyLocalServer

    protected ObserverSet getObserverSet() {
        return mObservers;
    }

    protected LocalServerOption getOptionFromString(String s) {
        return LocalServerOption.fromString(s);
    }

    protected String getRpcInfoFile() {
        return "db.info";
    }


    /**
     * Reads lines up to the first one that splits on ':' into exactly two parts with the key "sp".
     * "sp:9050" gives "9050", while "sp:0" stops the search and gives null, as does reaching the
     * end of the input. getServerRpcUrl closes the underlying stream.
     */
    protected String getRpcPort(InputStream inputStream) throws IOException {
        String port = null;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 4096);
        String line = bufferedReader.readLine();
        while (line != null) {
            String temp[] = line.split(":");
            if (temp.length == 2 && temp[0].equals("sp")) {
                String tempPort = temp[1];
                if (!tempPort.equals("0"))
                    port = tempPort;
                break;
            }
            line = bufferedReader.readLine();
        }
        return port;
    }


    protected String getRpcPath() {
        return "/rpc";
    }

    protected int getRpcTimeout() {
        return mRpcTimeout;
    }

    /**
     * Records POWER_DOWN as the last result when the server is down, so public methods can simply
     * return their failure value.
     */
    private boolean checkRunning() {
        if (!mRunning)
            MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
        return mRunning;
    }

    protected  String invokeRpc(String s) {
        String answer = null;
        Log.d(TAG,"Invoke RPC: "+s);
        String serverRpcURL = getRpcUrl();
        if (serverRpcURL != null) {
            answer = HttpUtils.sendHttpRequestWithRetries(serverRpcURL + "/"+s, getRpcTimeout(), 1);
        }
        else{
            setError(MediaControlResult.FAILED, "RPC URL not available.");
        }
        Log.d(TAG,"RPC response: "+answer);
        return answer;
    }


    /**
     * Creates a monitor only when none is active, so repeated calls during one scan start a single
     * thread.
     */
    protected synchronized void startScanMonitor() {
        if (!isScanning()) {
            mScanMonitor = new ScanMonitor(this);
            mScanMonitor.start();
        }
    }

    /**
     * Interrupts the monitor and drops it at once. The thread then reports a cancel and, because
     * the field no longer points to it, leaves the field alone.
     */
    protected synchronized void stopScanMonitor() {
        if (mScanMonitor != null) {
            mScanMonitor.interrupt();
            mScanMonitor = null;
        }
    }

    /**
     * The message is logged as "<result>: text", or as the result name alone when the text is
     * empty.
     */
    public void setError(MediaControlResult result, String s) {
        MediaControlResult.setLastResult(result);
        if (TextUtils.isEmpty(s))
            s = result.toString();
        else
            s = (new StringBuilder()).append(result.toString()).append(": ").append(s).toString();
        Log.w("TwonkyLocalServer", s);
    }

    // -------------------------------------------------------------------------
    // Public base interface: LocalServer

    public boolean blockDeviceAccess(ClientDevice.DeviceIdentifierType idType, String devId, boolean block) {
        // Friendly names are URL-encoded before being appended, while IP and MAC values are sent
        // as given. Any other identifier type sends nothing and returns false. Success means only
        // that the RPC answered; the answer text is not inspected.
        boolean success = false;
        if (checkRunning()) {
            String result = null;
            switch (idType) {
                case FRIENDLY_NAME:
                    result = invokeRpc((new StringBuilder()).append(block ? RpcCommand.DISABLE_DEVICE_FRIENDLYNAME : RpcCommand.ENABLE_DEVICE_FRIENDLYNAME).append(URLEncoder.encode(devId)).toString());
                    break;
                case IP_ADDRESS:
                    result = invokeRpc((new StringBuilder()).append(block ? RpcCommand.DISABLE_DEVICE_IP : RpcCommand.ENABLE_DEVICE_IP).append(devId).toString());
                    break;
                case MAC_ADDRESS:
                    result = invokeRpc((new StringBuilder()).append(block ? RpcCommand.DISABLE_DEVICE_MAC : RpcCommand.ENABLE_DEVICE_MAC).append(devId).toString());
                    break;
                default:
                    break;
            }
            if(result != null)
               success = true;
            else
               success = false;
        }
        return success;
    }

    public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device, boolean block) {
        String result;
        boolean success = false;
        if(!checkRunning())
            return success;
        else{
            // In this overload a discovered device is always addressed by its MAC address.
            result = invokeRpc((block ? RpcCommand.DISABLE_DEVICE_MAC : RpcCommand.ENABLE_DEVICE_MAC)+device.getMacAddress());
            if(result != null)
                success = true;
        }
        return success;
    }

    /**
     * Reads the port from the info file directly rather than using the cached URL, and sends stop
     * to any server left from an earlier run. It then deletes the file, so later lookups return
     * null until a new file is written.
     */
    public void cleanupPrevRun() {
        Log.d("TwonkyLocalServer", "Clean up from previous server run.");
        String serverRpcUrl = getServerRpcUrl();
        if (serverRpcUrl != null) {
            Log.d("TwonkyLocalServer", "RPC information available, sending RPC stop.");
            HttpUtils.sendHttpRequestWithRetries((new StringBuilder()).append(serverRpcUrl).append("/stop").toString(),
                    getRpcTimeout(), 1);
        }
        deleteRpcInfoFile();
    }

    /**
     * objectId is resolved to a path through get_path. Returns true only if File.delete
     * succeeded. Any exception is swallowed.
     */
    public boolean deleteLocalFile(String objectId) {
        boolean flag = false;
        if(checkRunning()) {
            String localFileUrl = getLocalFileUrl(objectId);
            try {
                // A null path from getLocalFileUrl makes the File constructor throw
                // NullPointerException, so a failed get_path lookup ends with false.
                File obj = new File(localFileUrl);
                if(obj.exists()) {
                    flag = obj.delete();
                    // After the delete, the same path is sent in a share_local_file RPC.
                    getLocalFileObjectID(localFileUrl);
                }
            } catch(Exception e) {
            }
        }
        return flag;
    }

    /**
     * Removing the file makes getServerRpcUrl report the URL as not ready.
     */
    public void deleteRpcInfoFile() {
        File file = new File((new StringBuilder()).append(PlatformUtils.instance().getDataDir()).append(File.separator).append(getRpcInfoFile()).toString());
        if (file.exists()) {
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Deleting RPC info file ").append(file.getAbsolutePath()).append(".").toString());
            file.delete();
        }
    }

    /**
     * Parses lines of the form name=value. A line whose value is empty or contains another '='
     * does not split into exactly two parts and is skipped, as is any name that
     * getOptionFromString does not recognise. Returns null when the server is down or the RPC
     * fails, and otherwise a map that may be empty.
     */
    public Map getAllOptions() {
        Map options = null;
        if (checkRunning()) {
            String rpcResult = invokeRpc("get_all");
            if (rpcResult != null) {
                options = new HashMap();
                String config[] = rpcResult.split("\n");
                int i = 0;
                int j = config.length;
                while (i < j) {
                    String value;
                    String s = config[i];
                    String a[] = s.split("=");
                    if (a.length == 2) {
                        LocalServerOption option = getOptionFromString(a[0]);
                        if (option != null) {
                            try {
                                // The characters are turned back into their ISO-8859-1 bytes and
                                // decoded again with the platform default charset, as getOption
                                // also does.
                                value = new String(a[1].getBytes("ISO-8859-1"));
                            } catch (UnsupportedEncodingException exception) {
                                setError(MediaControlResult.FAILED, "Error converting RPC result to ISO-8859-1.");
                                value = null;
                            }
                            if (value != null) {
                                options.put(option, value);
                            }
                        }
                    }
                    i++;
                }

            }
        }
        return options;
    }


    /**
     * Reads the content directory option, and falls back to the default share settings when it
     * can't be read.
     */
    public ShareSettings getCurrentShareSettings() {
        if (!checkRunning()) {
            return null;
        }
        String contentDir = getOption(LocalServerOption.CONTENT_DIRECTORY);
        if (contentDir != null) {
            return new ShareSettings(contentDir);
        }
        return getDefaultShareSettings();
    }

    public Collection getDiscoveredDevices() {
        if (!checkRunning()) {
            return null;
        }
        ArrayList deviceList = new ArrayList();
        String rpcResult = invokeRpc(RpcCommand.DISCOVERED_DEVICES);
        if (rpcResult == null) {
            return null;
        }
        // Each record between "##########" separators becomes one DiscoveredDeviceImpl, built from
        // the raw record text.
        String records[] = rpcResult.split("##########");
        int i = 0;
        int j = records.length;
        do {
            if (i >= j) {
                break;
            }
            String deviceRecord = records[i];
            deviceList.add(new DiscoveredDeviceImpl(deviceRecord));
            i++;
        } while (true);
        return deviceList;
    }

    public String getLocalFileBookmark(String localFilePath) {
        String localFileBookmark = null;
        if (checkRunning()) {
            // The native call fills the holder's Value, which is read only when
            // MediaControlResult.check accepts the returned code.
            tm_string_class_j bookmark = new tm_string_class_j(null);
            if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_get_bookmark_for_local_file_jni(localFilePath, bookmark))) {
                localFileBookmark = bookmark.Value;
            }
        }
        return localFileBookmark;
    }


    public String getLocalFileObjectID(String localFilePath) {
        // The RPC response text is returned as the object ID.
        return !checkRunning() ? null : invokeRpc((new StringBuilder()).append("share_local_file?").append(localFilePath).toString());
    }

    public String getLocalFileUrl(String objectId) {
        return checkRunning() ? invokeRpc((new StringBuilder()).append("get_path?id=").append(objectId).toString()) : null;
    }

    /**
     * A null or unmatched status leaves the count at 0, so -1 is returned only when the server is
     * down. getPictureShareCount and getVideoShareCount follow the same steps.
     */
    public int getMusicShareCount() {
        int musicShares = -1;
        if (checkRunning()) {
            InfoStatus status = new InfoStatus(true);
            String statusString = invokeRpc("info_status/");
            status.parseStatus(statusString);
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Get music share count: ").append(status.getMusicShares()).append(".").toString());
            musicShares = status.getMusicShares();
        }
        return musicShares;
    }

    public String getName() {
        String name;
        if (!checkRunning()) {
            name = null;
        } else {
            // Unlike getOption, the raw response is returned without the ISO-8859-1 re-decoding.
            name = invokeRpc("get_option?friendlyname");
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Get server name: \"").append(name).append(("\".")).toString());
        }
        return name;
    }

    public String getOption(LocalServerOption option) {
        String s = null;
        if (checkRunning()) {
            s = invokeRpc((new StringBuilder()).append("get_option?").append(option.toString()).toString());
            if (s != null)
                try {
                    s = new String(s.getBytes("ISO-8859-1"));
                } catch (UnsupportedEncodingException unsupportedencodingexception) {
                    setError(MediaControlResult.FAILED, "Error converting RPC result to ISO-8859-1.");
                    s = null;
                }
        }
        return s;
    }


    public int getPictureShareCount() {
        int photoShares = -1;
        if (checkRunning()) {
            InfoStatus status = new InfoStatus(true);
            String statusString = invokeRpc("info_status/");
            status.parseStatus(statusString);
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Get photo share count: ").append(status.getPictureShares()).append(".").toString());
            photoShares = status.getPictureShares();
        }
        return photoShares;
    }


    /**
     * Only a non-null URL is cached, so while the info file or the port is missing, every call
     * reads the file again.
     */
    public String getRpcUrl() {
        if (mRpcUrl == null)
            mRpcUrl = getServerRpcUrl();
        Log.d("TwonkyLocalServer", (new StringBuilder()).append("Returning RPC URL ").append(mRpcUrl).append(".").toString());
        return mRpcUrl;
    }


    /**
     * The info file path is built from the platform data directory and getRpcInfoFile(). A
     * Throwable from that lookup is recorded as FAILED and treated as not found.
     */
    public String getServerRpcUrl() {
        String s;
        boolean found;
        found = false;
        Log.d("TwonkyLocalServer", "Getting server RPC url.");
        try {
            found = (new File((new StringBuilder()).append(PlatformUtils.instance().getDataDir()).append(File.separator).append(getRpcInfoFile()).toString())).exists();
        } catch (Throwable throwable) {
            setError(MediaControlResult.FAILED, "Error finding server RPC info file.");
        }
        if (!found) {
            Log.d("TwonkyLocalServer", "Server RPC info file is not ready.");
            return null;
        }
        FileInputStream inputFile = null;
        String rpcPort;
        try {
            inputFile = new FileInputStream((new StringBuilder()).append(PlatformUtils.instance().getDataDir()).append(File.separator).append(getRpcInfoFile()).toString());
            rpcPort = getRpcPort(inputFile);
        } catch (Exception _ex) {
            setError(MediaControlResult.FAILED, "Error reading from server RPC info file.");
            rpcPort = null;
        } finally {
            try {
                if (null != null)
                    ((BufferedReader) (null)).close();
            } catch (Exception _ex) {
                setError(MediaControlResult.FAILED, "Error closing server RPC info file.");
            }
            // The file stream is closed here whether or not reading succeeded; a close failure
            // only records FAILED.
            try {
                if (inputFile != null)
                    inputFile.close();
            } catch (Exception _ex) {
                setError(MediaControlResult.FAILED, "Error closing server RPC info file stream.");
            }
        }
        if (rpcPort != null) {
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Server RPC URL = http://127.0.0.1:").append(rpcPort).append(getRpcPath()).toString());
            s = (new StringBuilder()).append("http://127.0.0.1:").append(rpcPort).append(getRpcPath()).toString();
        } else {
            s = null;
            Log.d("TwonkyLocalServer", "Server RPC URL is not ready.");
        }
        return s;
    }


    public Collection getSupportedDevices() {
        ArrayList supportedDevices = null;
        if (!checkRunning()) {
            return null;
        }
        supportedDevices = new ArrayList();
        String rpcResult = invokeRpc(RpcCommand.SUPPORTED_DEVICES);
        if (rpcResult == null) {
            return null;
        }
        // Each line is split on commas, and the first two trimmed fields become the friendly name
        // and the UDN. "TV, uuid:1234" gives the name "TV" and the UDN "uuid:1234", and lines with
        // fewer than two fields are skipped.
        String lines[] = rpcResult.split("\n");
        int i = 0;
        int j = lines.length;
        do {
            if (i >= j) {
                break;
            }
            String line = lines[i];
            String fields[] = line.split(",");
            if (fields.length >= 2) {
                String friendlyName = fields[0].trim();
                String udn = fields[1].trim();
                supportedDevices.add(new SupportedDeviceImpl(friendlyName, udn));
            }
            i++;
        } while (true);

        return supportedDevices;
    }

    public String getVersion() {
        return !checkRunning() ? null : invokeRpc("version/");
    }

    public int getVideoShareCount() {
        int videoShares = -1;
        if (checkRunning()) {
            InfoStatus status = new InfoStatus(true);
            String statusString = invokeRpc("info_status/");
            status.parseStatus(statusString);
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Get video share count: ").append(status.getVideoShares()).append(".").toString());
            videoShares = status.getVideoShares();
        }
        return videoShares;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * True from startScanMonitor until the monitor clears itself or stopScanMonitor runs.
     */
    public boolean isScanning() {
        return mScanMonitor != null;
    }

    public abstract void init(Object platformContext, LocalServerSettings settings);

    public void addLocalServerListener(LocalServerListener listener) {
        mObservers.add(listener);
    }

    /**
     * Returns true as soon as the worker thread starts, without waiting for the RPC. The new
     * monitor is created only after the rescan RPC returns, and startScanMonitor creates none if
     * another monitor was started in the meantime.
     */
    public boolean rescan() {
        boolean ret = false;
        if(!checkRunning())
            return ret;
        else{
            if(isScanning())
                stopScanMonitor();
            new Thread(new Runnable() {
                public void run() {
                    invokeRpc("rescan/");
                    Log.d("TwonkyLocalServer", "Server rescan requested.");
                    startScanMonitor();
                }
            }).start();
            ret = true;
        }
        return ret;
    }

    public void removeLocalServerListener(LocalServerListener listener) {
        mObservers.remove(listener);
    }

    public boolean setName(String value) {
        return !checkRunning() ? false : setOption(LocalServerOption.FRIENDLY_NAME, value);
    }

    /**
     * The value is encoded to UTF-8 bytes, decoded again with the platform default charset and
     * then URL-encoded, so "My Server" is sent as set_option?<name>=My+Server. Success means only
     * that the RPC answer was not null.
     */
    public boolean setOption(LocalServerOption option,String value) {
        String rpcResult = null;
        boolean propSetSuccess = false;
        String encodedValue = "";
        if (checkRunning()) {
            try {
                value = new String(value.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                setError(MediaControlResult.FAILED,
                        "Error converting RPC string to UTF-8.");
                return propSetSuccess;
            }
            encodedValue = URLEncoder.encode(value);
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Setting server option: ").append(option.toString()).append("=").append(encodedValue).append(".").toString());
            rpcResult = invokeRpc((new StringBuilder()).append("set_option?").append(option.toString()).append("=").append(encodedValue).toString());
            if (rpcResult == null) {
                StringBuilder errorString = new StringBuilder();
                errorString.append("Error invoking RPC command \"set_option?").append(option.toString()).append("=").append(encodedValue).append("\".");
                setError(MediaControlResult.FAILED,errorString.toString());
            }
            if (rpcResult != null) {
                propSetSuccess = true;
            }
        }
        return propSetSuccess;
    }

    /**
     * enable is sent as "1" or "0", for example "server_managed_dir?<dir>=1".
     */
    public String setServerManagedDirectorySharing(ServerManagedDirectory dir,boolean enable) {
        return !checkRunning() ? null : invokeRpc((new StringBuilder()).append("server_managed_dir?").append(dir.toString()).append("=").append(enable ? "1" : "0").toString());
    }

    /**
     * The ShareSettings text is stored as the content directory option, the same option
     * getCurrentShareSettings reads back.
     */
    public boolean setShareSettings(ShareSettings shareSettings) {
        if(!checkRunning())
            return false;
        else{
            Log.d("TwonkyLocalServer",(new StringBuilder())
                    .append("Server share settings ").append(shareSettings.toString())
                    .append(" requested.").toString());
            return setOption(LocalServerOption.CONTENT_DIRECTORY,shareSettings.toString());
        }
    }

    /**
     * Lets a wrapping object become the source reported to listeners; null is rejected.
     */
    public void setThis(LocalServer localServer) {
        if (localServer == null)
            throw new NullPointerException();
        else {
            mThis = localServer;
            return;
        }
    }

}
