/*
 * Keeps the list of renderers shown to the user. Each entry is a map with keys Bookmark, Name,
 * Icon and Icon0, where Icon0 holds the online state. run() creates the renderer context and
 * registers a RendererStatusHandler, which calls addDevice, setDeviceIcon, removeDevice and
 * notifyListener as renderers appear and vanish. pendingDevices and the list are shared with that
 * handler under lock. activateRenderer selects a renderer and returns a play URL or a message, and
 * close() releases the context. The Context given to the constructor must implement
 * ListUpdateListener, because notifyListener casts it.
 */
package com.lenovo.homecloud.browse2;

import android.content.Context;
import android.util.Log;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

public class RendererSelector implements Runnable {

    /**
     * Keys are bookmark strings and values are Integer states; 1 means seen online, and 0 is
     * treated as offline and switched to 1 when the device is detected or activated.
     */
    Map pendingDevices;
    private Bookmark selectedBookmark; // 被选中的设备
    private RendererContext rendererContext;
    /**
     * Handler bound to this selector, registered on the context in run().
     */
    RendererStatusAdapter statusAdapter;
    private Timer timer;
    /**
     * Guards the renderer context and the handler's changes to pendingDevices and the device list.
     */
    Object lock;
    private Context context;
    /**
     * A device matching this bookmark is never removed when onRendererLost fires.
     */
    String initialBookmark; // 默认设备
    /**
     * Ordered list of device maps; the app's default renderer and the initial device are placed at
     * index 0.
     */
    private LinkedList deviceList;

    public RendererSelector(Context context) {
        timer = null;
        lock = new Object();
        deviceList = new LinkedList();
        pendingDevices = new HashMap();
        statusAdapter = new RendererStatusHandler(this);
        this.context = context;
    }

    /**
     * 选择默认渲染器.
     */
    public RendererSelector(Context context, String initialDevice, String initialDeviceName) {
        this(context);
        initialBookmark = initialDevice;
        if (initialBookmark != null)
            addDeviceByName(Bookmark.toBookmark(initialDevice), initialDeviceName);
        SharedPrefsHelper.initPreferences(context);
    }

    /**
     * Appends at the end unless addDeviceAt moves the entry to the front.
     */
    void addDevice(Bookmark deviceBookmark) {
        addDeviceAt(deviceBookmark, deviceList.size());
    }

    /**
     * 添加Renderer.
     */
    private void addDeviceAt(Bookmark deviceBookmark, int i) {
        String renderName;
        Map map = new HashMap();

        if (rendererContext.goBookmark(deviceBookmark)) {
            renderName = rendererContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0);
            String rendUdn = rendererContext.extractMetadata(DeviceMetadata.DEVICE_ID, 0);
            if (!renderName.equals(null)) {
                boolean isOnline = rendererContext.isRendererOnline();
                logDebug((new StringBuilder("renderer ")).append(renderName)
                        .append(" online:").append(isOnline).toString());

                if (!isOnline) {
                    map.put("Icon0", IconType.OFFLINE);
                } else {
                    map.put("Icon0", IconType.ONLINE);
                }

                map.put("Bookmark", deviceBookmark);
                map.put("Name", renderName);
                map.put("Icon", MediaObjectUtils.getRendererIcon(rendererContext, 256, false));

                // 默认渲染器
                String defRenderUdn = ((BeaconApplication)context.getApplicationContext()).getRenderUdn();
                // The initial device already has a name-only entry, so only its Icon0 is set here;
                // the new map is discarded.
                if (initialBookmark != null && deviceBookmark.toString().equals(initialBookmark)) {
                    setDeviceIcon(deviceBookmark, isOnline ? 1 : 0);
                }else if (defRenderUdn!= null && deviceBookmark.toString().equals(defRenderUdn)) {
                    deviceList.add(0, map);
                }else {
                    deviceList.add(i, map);
                }
                logDebug((new StringBuilder("adding name= ")).append
                        (renderName).toString());
                logDebug((new StringBuilder("adding device_id = "))
                        .append(rendUdn).toString());
            }
        } else {
            // Removing the pending entry lets a later onRendererDetected see no previous state and
            // try adding the device again.
            pendingDevices.remove(deviceBookmark.toString());
            logDebug((new StringBuilder("goBookamrk() failed for "))
                    .append(deviceBookmark).toString());
        }

    }

    /**
     * Entries made here have no Icon or Icon0 until setDeviceIcon runs.
     */
    private void addDeviceByName(Bookmark deviceBookmark, String deviceName) {
        Map map = new HashMap();
        if (!deviceName.equals(null)) {
            map.put("Bookmark", deviceBookmark);
            map.put("Name", deviceName);
            deviceList.add(0, map);
        }
    }

    /**
     * Removes every entry whose Bookmark equals the argument; it goes through the iterator so
     * removal while iterating does not throw ConcurrentModificationException.
     */
    void removeDevice(Bookmark bookmark) {
        Iterator iterator = deviceList.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Map map = (Map) iterator.next();
            if (map.get("Bookmark").equals(bookmark)) {
                iterator.remove();
            }
        } while (true);
    }

    /**
     * Changes only the first entry with this bookmark; the list is not reordered and no listener
     * is notified here.
     */
    final void setDeviceIcon(Bookmark bookmark, int status) {
        for (Iterator itemIterator = deviceList.iterator(); itemIterator.hasNext(); ) {
            Map deviceMap = (Map) itemIterator.next();
            if (deviceMap.get("Bookmark").equals(bookmark)) {
                logDebug((new StringBuilder("setting icon for: ")).append
                        (deviceMap.get("Name")).toString());

                // 2: 启动中, 1: 在线, 其他: 离线
                if (status == 2)
                    deviceMap.put("Icon0", IconType.WAKING_UP);
                else if (status == 1)
                    deviceMap.put("Icon0", IconType.ONLINE);
                else
                    deviceMap.put("Icon0", IconType.OFFLINE);
                break;
            }
        }
    }

    private void logDebug(String msg) {
        if (msg == null)
            return;
        Log.d("RendererSelect", msg);
    }

    /**
     * Hands over a shallow clone, so the listener can keep the list while later adds and removes
     * do not change it; the maps inside are still shared.
     */
    final void notifyListener() {
        ((ListUpdateListener) context).onListUpdated((LinkedList)deviceList.clone());
    }

    /**
     * 设置渲染器，返回播放Url
     */
    public String activateRenderer(String rendererName) {
        synchronized (lock) {
            selectedBookmark = Bookmark.toBookmark(rendererName);
            logDebug("");
            rendererContext.goBookmark(selectedBookmark);
            String actualUrl = "";
            if (rendererContext.isRendererOnline()) {
                String mProtocolInfo = rendererContext.getProtocolInfo();
                String activationUrl = rendererContext.getActivationUrl();

                logDebug(mProtocolInfo);
                logDebug(activationUrl);

                if(activationUrl != null) {
                    logDebug((new StringBuilder("Activation url: ")).append(activationUrl).toString());
                    // "result=ok" is matched in any case and leaves actualUrl empty.
                    if(activationUrl.toLowerCase().startsWith("result=ok")) {
                        logDebug("Renderer is active");
                    }else if(activationUrl.startsWith("url=")) {
                        actualUrl = activationUrl.substring(4);
                        if(actualUrl != null){
                            // 如果Url不是http协议，用本地端口补充
                            if (!(actualUrl.startsWith("http://"))
                                    && !(actualUrl.startsWith("https://"))) {
                                actualUrl = (new StringBuilder("http://127.0.0.1:")).append(
                                        MediaControl.getOption("httpport")).append(actualUrl)
                                        .toString();
                            }
                            logDebug((new StringBuilder("actualUrl:")).append(actualUrl).toString());
                            // This early return skips the pending-state update below.
                            return actualUrl;
                        }else {
                            logDebug("Malformed activationUrl ??");
                            actualUrl = "Malformed activationUrl";
                        }
                    } else if (activationUrl.startsWith("error=")) {
                        // Drops the 6-character "error=" prefix and returns the rest inside a
                        // message.
                        String errorDetail = activationUrl.substring(6);
                        logDebug((new StringBuilder("Error during activation: "))
                                .append(errorDetail).toString());
                        actualUrl = (new StringBuilder("Error during activation: "))
                                .append(errorDetail).toString();
                    } else {
                        logDebug("Unknown string.");
                        actualUrl = "Activation failed, Unknown string";
                    }
                }

                // 若该设备之前状态为0, 更新图标为在线
                if (Integer.valueOf(0).equals(pendingDevices.get(selectedBookmark.toString()))) {
                    pendingDevices.put(selectedBookmark.toString(), 1);
                    setDeviceIcon(selectedBookmark, 1);
                    notifyListener();
                }

            } else { // 设备不在线
                // An offline renderer returns the localized offline text instead of a URL.
                actualUrl = context.getResources().getString(R.string.device_offline);
            }
            return actualUrl;
        }
    }

    /**
     * 结束.
     */
    public void close() {
        if (rendererContext != null) {
            synchronized (lock) {
                rendererContext.removeAllRendererStatusListeners();
                rendererContext.close();
                rendererContext = null;
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        initialBookmark = null;
    }

    /**
     * 重新扫描渲染器.
     */
    public void rescan() {
        final String NMCRESCAN = "NMCRescan";
        if(rendererContext != null)
            rendererContext.ioCtl (NMCRESCAN);
    }

    /**
     * 线程
     */
    @Override
    public void run() {
        synchronized (lock) {
            rendererContext = MediaControl.createRendererContext();
            if (rendererContext == null) {
                Log.e("RendererSelect", "Error creating context: " + MediaControlResult.getLastResult());
            } else {
                rendererContext.addRendererStatusListener(statusAdapter);
                rendererContext.fireKnownDevices();
            }
        }

    }

}
