/*
 * Finds storage devices on the local network with SSDP and keeps a shared list of the ones found.
 * start opens a UDP broadcast socket with a 3 s receive timeout. It then starts a listen task and
 * a search task on the shared five-thread pool, and a fixed-rate timer that uses
 * getRefreshInterval. Response text given to handleSearchResponse either refreshes a known
 * device's lastSeen from its max-age, or fetches the device description XML and adds a new
 * HCCDeviceData. checkDevices drops or re-probes entries by lastSeen. Scans of devices synchronize
 * on the list itself.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.asynctask.ManagedAsyncTask;
import com.lenovo.homecloud.asynctask.TaskStatus;
import com.lenovo.homecloud.content.HCCDeviceData;
import com.lenovo.homecloud.xml.XmlDocument;
import com.lenovo.homecloud.xml.XmlDocumentParser;
import com.lenovo.homecloud.xml.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DeviceSearch
{
  private static DeviceSearch instance;
  /**
   * Every task started by this class runs on this pool of five threads.
   */
  public static final Executor executor = Executors.newFixedThreadPool(5);

  private final String searchRequest = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nST:%1$s\r\nMAN:\"ssdp:discover\"\r\nMX:%2$s\r\n\r\n";
  private SsdpListenTask listenTask;
  private ManagedAsyncTask retryTask;
  private TimerTask refreshTask;
  private Timer refreshTimer;
  /**
   * May be null; it is checked before each callback.
   */
  DeviceListener listener;

  private final String searchTarget = "urn:schemas-upnp-org:service:Nastorage:1";
  /**
   * Null before start and after cancelTasks; restart uses that to choose between a full start and
   * a search-only restart.
   */
  DatagramSocket socket = null;
  DatagramPacket packet;
  /**
   * Besides holding the HCCDeviceData entries, the list is the lock object for the scans below.
   */
  public ArrayList devices = new ArrayList();
  private ManagedAsyncTask searchTask;
  private int refreshIntervalMs = 0;
  ManagedAsyncTask notifyTask;

  /**
   * getElements uppercases the path, so it matches the ROOT.DEVICE.FRIENDLYNAME key built by
   * XmlTreeHandler; the first match's text is used, else "unknown".
   */
  private String getFriendlyName(XmlDocument document) {
    String friendlyName = "unknown";
    if (document.getElements("root.device.friendlyname") != null)
      friendlyName = ((XmlElement)document.getElements("root.device.friendlyname").get(0)).getText();
    return friendlyName;
  }

  /**
   * Falls back to defaultId (the caller passes the USN prefix) when the description has no
   * me_dev_id element; surrounding whitespace is trimmed.
   */
  private String getDeviceId(XmlDocument document, String defaultId) {
        String deviceId = defaultId;
        if (document.getElements("root.device.me_dev_id") != null) {
            deviceId = ((XmlElement) document.getElements("root.device.me_dev_id").get(0)).getText().trim();
        }
        return deviceId;
    }

  /**
   * Work is handed to the pool, so nothing changes in the list during this call; checkDevices
   * calls it while iterating under the list lock.
   */
  void removeDevice(String deviceId) {
        new DeviceRemoveTask(this).executeOnExecutor(executor, new String[]{deviceId});
    }

    /**
     * Looks up the device under the lock, fetches its description outside the lock, then checks
     * again under the lock before adding, because the list can change while the lock is released.
     */
    final void handleSearchResponse(String response) {
        String identifier = parseUsn(response);
        HCCDeviceData deviceData;
        synchronized (this.devices) {
            Iterator deviceIterator = this.devices.iterator();
            while (deviceIterator.hasNext()) {
                deviceData = (HCCDeviceData) deviceIterator.next();
                if (!deviceData.getModel().equals(identifier)) {
                    continue;
                }
                // A device already listed only gets its lastSeen refreshed, with no network fetch
                // and no listener call.
                deviceData.setLastSeen(parseMaxAge(response));
                return;
            }
        }

        // New device: its description XML is read from the LOCATION URL without holding the lock,
        // so other list users are not blocked by network I/O.
        String location = parseLocation(response);
        try {
            URL url = new URL(location);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = null;
            XmlDocument document;
            try {
                is = conn.getInputStream();
                document = new XmlDocumentParser().parse(is);
            } finally {
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            }
            String deviceId = getDeviceId(document, identifier);
            deviceData = new HCCDeviceData(deviceId, getFriendlyName(document), parseHost(location), identifier);
            ArrayList arrayList = this.devices;
            // Second check: if an entry with the same USN appeared during the fetch, that entry is
            // refreshed and the new object is dropped without notifying.
            synchronized (arrayList) {

                Iterator deviceIterator2 = this.devices.iterator();
                while (true) {
                    if (!deviceIterator2.hasNext()) {
                        deviceData.setLastSeen(parseMaxAge(response));
                        this.devices.add(deviceData);
                        break;
                    }
                    HCCDeviceData current = (HCCDeviceData) deviceIterator2.next();
                    if (!identifier.equals(current.getModel())) {
                        continue;
                    }
                    current.setLastSeen(parseMaxAge(response));
                    return;
                }
            }
            // The listener is called outside the lock and only for an entry that was actually
            // added.
            if (this.listener != null) {
                this.listener.onDeviceAdded(deviceData);
            }
        } catch (IOException ex) {
            // On IOException nothing is added, so a later response from the same device tries
            // again.
            ex.printStackTrace();
        }
    }

    private String parseHost(String location) {
        return URI.create(location).getHost();
    }

    /**
     * Both header spellings are 9 characters long, so the same offset works for either match; the
     * value runs to the next CR and is trimmed.
     */
    private String parseLocation(String response) {
        String locationStr = "LOCATION:";
        int index = response.toLowerCase().indexOf("location:");
        if (index == -1) {
            index = response.indexOf("LOCATION:");
        }
        String result = response.substring(index + locationStr.length());
        return result.substring(0, result.indexOf("\r")).trim();
    }

    /**
     * Example: "USN: uuid:abc::urn:x\r\n" gives "uuid:abc"; a USN without "::" is returned whole.
     */
    final String parseUsn(String response) {
        String result = response.substring(response.toLowerCase().indexOf("usn:") + "usn:".length());
        String trimmed = result.substring(0, result.indexOf("\r")).trim();
        int index = trimmed.indexOf("::");
        if (index > 0) {
            trimmed = trimmed.substring(0, index);
        }
        return trimmed;
    }

    /**
     * Example: "CACHE-CONTROL: max-age=1800\r\n" gives 1800; a non-numeric value makes
     * Long.parseLong throw NumberFormatException to the caller.
     */
    private long parseMaxAge(String response) {
        String content = response.substring(response.toLowerCase().indexOf("cache-control:") + "cache-control:".length());
        String result = content.substring(content.toLowerCase().indexOf("max-age=") + "max-age=".length());
        return Long.parseLong(result.substring(0, result.indexOf("\r")).trim());
    }

    /**
     * Each call replaces retryTask, so cancelTasks can reach only the most recent send task.
     */
    private void startDetailTask(String deviceId) {
        this.retryTask = new SsdpSendTask(this);
        this.retryTask.executeOnExecutor(executor, new String[]{deviceId});
    }

    /**
     * Keeps the socket and the listen task; it only stops a running search and empties the list.
     */
    private void resetSearch() {
        if (this.searchTask != null && this.searchTask.getStatus() == TaskStatus.RUNNING) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
        synchronized (this.devices) {
            this.devices.clear();
        }
    }

    /**
     * Created lazily; release clears the reference, so the next call builds a new instance.
     */
    public static DeviceSearch getInstance() {
        if (instance == null) {
            instance = new DeviceSearch();

        }
        return instance;
    }

    /**
     * Reports the outcome as the string "ok" or "error" instead of throwing; the socket must
     * already have been opened by start.
     */
    final String sendDatagram() {
        String result = "ok";
        try {
            this.socket.send(this.packet);
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "error";
        }
        return result;
    }

    private void startSearchTask() {
        this.searchTask = new SsdpSearchTask(this);
        this.searchTask.executeOnExecutor(executor, new String[0]);
    }

    private void startListenTask() {
        this.listenTask = new SsdpListenTask(this);
        this.listenTask.executeOnExecutor(executor, new String[0]);
    }

    /**
     * The listener is set and the list cleared before any task starts; on SocketException no task
     * or timer is started.
     */
    public void start(DeviceListener deviceListener) {
        this.listener = deviceListener;
        this.devices.clear();
        try {
            this.socket = new DatagramSocket();
            this.socket.setBroadcast(true);
            this.socket.setSoTimeout(3000);
            startListenTask();
            startSearchTask();
            scheduleRefresh();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike stop, this also empties the list and drops the singleton.
     */
    public void release() {
        cancelTasks();
        cancelRefresh();
        this.devices.clear();
        instance = null;
    }

    public void stop() {
        cancelTasks();
        cancelRefresh();
    }

    /**
     * With a socket still open it keeps that socket and the listen task, then clears the list and
     * reruns only the search and the timer.
     */
    public void restart() {
        if (this.socket != null) {
            resetSearch();
            startSearchTask();
            scheduleRefresh();
        } else {
            start(this.listener);
        }
    }

    /**
     * Only tasks in the RUNNING state are cancelled and their references cleared. Closing the
     * socket also makes any blocked receive on it throw a SocketException.
     */
    public void cancelTasks() {
        if (this.searchTask != null && this.searchTask.getStatus() == TaskStatus.RUNNING) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }

        if (this.listenTask != null && this.listenTask.getStatus() == TaskStatus.RUNNING) {
            this.listenTask.cancel(true);
            this.listenTask = null;
        }
        if (this.notifyTask != null && this.notifyTask.getStatus() == TaskStatus.RUNNING) {
            this.notifyTask.cancel(true);
            this.notifyTask = null;
        }
        if (this.retryTask != null && this.retryTask.getStatus() == TaskStatus.RUNNING) {
            this.retryTask.cancel(true);
            this.retryTask = null;
        }

        if (this.socket != null) {
            FileLog.error("DeviceSearchInLocalNet", "mSocket.close()");
            this.socket.close();
            this.socket = null;
        }
    }

    /**
     * Any existing timer is cancelled first so that repeated calls do not stack timers; with 1000
     * ms the task first runs at 1 s, then at 2 s, 3 s and so on.
     */
    protected void scheduleRefresh() {
        cancelRefresh();
        this.refreshIntervalMs = getRefreshInterval();
        this.refreshTimer = new Timer();
        this.refreshTask = new SearchTimerTask(this);
        this.refreshTimer.scheduleAtFixedRate(this.refreshTask, this.refreshIntervalMs, this.refreshIntervalMs);
    }

    /**
     * lastSeen <= 0 hands the device to removeDevice, and 1 to 9 starts a detail send; example: 0
     * removes, 5 probes, 1800 does nothing.
     */
    protected void checkDevices() {
        synchronized (this.devices) {
            Iterator deviceIterator = this.devices.iterator();
            while (deviceIterator.hasNext()) {
                HCCDeviceData deviceData = (HCCDeviceData) deviceIterator.next();
                long lastSeen = deviceData.getLastSeen();
                if (lastSeen <= 0) {
                    removeDevice(deviceData.getModel());
                } else if (lastSeen < 10) {
                    startDetailTask(deviceData.getModel());
                }
            }
        }
    }

    /**
     * Only future runs of the timer stop; refreshTask itself is left in place.
     */
    protected void cancelRefresh() {
        if (refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    /**
     * Override point for the timer period in milliseconds.
     */
    protected int getRefreshInterval() {
        return 1000;
    }
}
