/*
 * Tracks which Wi-Fi network the device is joined to, tells registered observers when that
 * changes, and manages a Wi-Fi lock and a multicast lock. init stores a context, registers a
 * broadcast receiver and creates the locks; close unregisters the receiver, releases the locks and
 * clears the context so init can run again. The receiver compares each Wi-Fi connectivity
 * broadcast with the NetworkInfo and WifiInfo saved from the previous one to decide whether the
 * network was switched, joined or left, and notifyNetworkChanged stores the resulting SSID and
 * BSSID that the getters and isWifiConnected read. isWifiEnabled, isWifiConnected and isWifiSecure
 * throw IllegalStateException before init.
 */
package com.pv.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.List;
import java.util.Set;

public class PVWifiManager
{
  public static interface Observer
  {
    public void onNetworkChanged(String networkSSID, String newBSSID);
  }

  /**
   * Sentinel BSSID meaning no network is joined; isWifiConnected compares against it, so it must
   * never equal a real BSSID.
   */
  public static final String NO_NETWORK_BSSID = "--.--.--.--.--.--";

  public static final String TAG = "PVWifiManager";

  private static PVWifiManager sInstance = null;

  private WifiManager.WifiLock mWifiLock = null;
  private WifiManager.MulticastLock mMulticastLock = null;
  private Context mContext = null;
  /**
   * False until the first Wi-Fi connectivity broadcast is handled, or set true during setup when
   * Wi-Fi is off; until then a broadcast only records the starting state.
   */
  boolean mWifiStateInitialized = false;
  private BroadcastReceiver mWifiReceiver = null;
  /**
   * State from the previous Wi-Fi broadcast; mWifiInfo is kept only while that state was CONNECTED
   * and is null otherwise.
   */
  NetworkInfo mNetworkInfo = null;
  WifiInfo mWifiInfo = null;

  /**
   * Starts as empty SSID and the sentinel BSSID, so isWifiConnected is false until the first
   * notification.
   */
  private String mNetworkSSID = "";
  private String mNetworkBSSID = NO_NETWORK_BSSID;

  private ObserverSet mObservers = new ObserverSet(Observer.class);



  private PVWifiManager()
  {
    Log.d(TAG, "Singleton constructed.");
  }



  private void closeWiFiBroadcastReceiver()
  {
    if (mWifiReceiver != null)
    {
      Log.d(TAG, "Closing wifi broadcast receiver.");
      getContext().unregisterReceiver(mWifiReceiver);
      mWifiReceiver = null;
    }
  }



  /**
   * Locks are created once and kept across close and init, since each is only built while its
   * field is null.
   */
  private void createWifiLocks()
  {
    WifiManager wifiManager =
      (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

    if (mWifiLock == null)
    {
      Log.d(TAG, "Creating wifi lock.");
      // Build.VERSION.SDK is a string, so it is parsed before comparing; releases below 3 get the
      // single-argument lock.
      if (Integer.parseInt(Build.VERSION.SDK) >= 3)
      {
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
      } else
      {
        mWifiLock = wifiManager.createWifiLock(TAG);
      }

      // Reference counted, so each acquire needs its own release; close relies on this by
      // releasing until isHeld is false.
      mWifiLock.setReferenceCounted(true);
    }

    // On releases below 4 the multicast lock stays null, so the multicast acquire, release and
    // held methods do nothing.
    if ((mMulticastLock == null) && (Integer.parseInt(Build.VERSION.SDK) >= 4))
    {
      Log.d(TAG, "Creating multicast lock.");
      mMulticastLock = wifiManager.createMulticastLock(TAG);
      mMulticastLock.setReferenceCounted(true);
    }
  }



  private Context getContext()
  {
    return mContext;
  }



  /**
   * Created lazily on first call and shared afterwards; the constructor does no setup, so init
   * must still be called.
   */
  public static PVWifiManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new PVWifiManager();
    }

    return sInstance;
  }



  /**
   * Returns null when no Wi-Fi system service is available; throws NullPointerException if called
   * before init.
   */
  final WifiInfo getWifiInfo()
  {
    WifiInfo info = null;
    WifiManager wifiManager =
      (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

    if (wifiManager != null)
    {
      info = wifiManager.getConnectionInfo();
    }

    return info;
  }



  /**
   * Any value not matched, including WIFI_STATE_UNKNOWN, falls back to the default name.
   */
  static String getWifiStateString(int value)
  {
    String name = "WIFI_STATE_UNKNOWN";

    switch (value)
    {
      case WifiManager.WIFI_STATE_DISABLING:
        name = "WIFI_STATE_DISABLING";
        break;
      case WifiManager.WIFI_STATE_ENABLING:
        name = "WIFI_STATE_ENABLING";
        break;
      case WifiManager.WIFI_STATE_ENABLED:
        name = "WIFI_STATE_ENABLED";
        break;
      case WifiManager.WIFI_STATE_DISABLED:
        name = "WIFI_STATE_DISABLED";
        break;
      default:
        break;
    }

    return name;
  }



  /**
   * The fields are updated before observers are told, so an observer calling getNetworkSSID or
   * getNetworkBSSID from its callback sees the new network.
   */
  final void notifyNetworkChanged(String newSSID, String newBSSID)
  {
    Log.i(TAG, "Notifying observers that network changed to \"" + newSSID +
      "\" (" + newBSSID + ")");

    mNetworkSSID = newSSID;
    mNetworkBSSID = newBSSID;
    ((Observer) mObservers.proxy()).onNetworkChanged(newSSID, newBSSID);
  }



  /**
   * Throws before doing anything if init has not stored a context; the receiver object is built
   * only once, but it is registered on every call.
   */
  private void setupWiFiBroadcastReceiver()
  {
    if (getContext() == null)
    {
      throw new IllegalStateException("PVWifiManager not initialized.");
    }

    if (mWifiReceiver == null)
    {
      Log.d(TAG, "Setting up Wifi broadcast receiver.");
      mWifiReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent)
        {
          try
          {
            // Reads the Wi-Fi network's info rather than the active network's.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
              Log.d(TAG, "Connectivity action received: " + intent.getAction());

              ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

              NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

              // The Wi-Fi network is read whether or not it is the active one, so its disconnect
              // is seen when mobile data or nothing takes over. A device with no Wi-Fi leaves the
              // tracked state unchanged.
              if ((info == null) || (info.getType() != ConnectivityManager.TYPE_WIFI))
              {
                Log.d(TAG, "Connectivity action ignored.");
              } else
              {
                Log.d(TAG, "WiFi networking change: " + info);

                WifiInfo wifiInfo = getWifiInfo();

                Log.d(TAG, "Current WiFi state: " + wifiInfo);

                // The first broadcast only records state, notifying solely when Wi-Fi is already
                // connected, so observers learn the starting network exactly once.
                if (!mWifiStateInitialized)
                {
                  mNetworkInfo = info;
                  mWifiInfo = (info.getState() == NetworkInfo.State.CONNECTED)
                    ? wifiInfo : null;

                  if (mWifiInfo != null)
                  {
                    notifyNetworkChanged(mWifiInfo.getSSID(), mWifiInfo.getBSSID());
                  }

                  Log.i(TAG, "Initial wifi state set. State=" +
                    String.valueOf(mNetworkInfo));

                  mWifiStateInitialized = true;
                } else
                {
                  // Both old and new states connected with a different SSID counts as a switch;
                  // for example moving between two access points of the same SSID, only the BSSID
                  // changing, is ignored.
                  if ((mNetworkInfo != null) &&
                    (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) &&
                    (info.getState() == NetworkInfo.State.CONNECTED) &&
                    (mWifiInfo != null) && (wifiInfo != null) &&
                    (!mWifiInfo.getSSID().equals(wifiInfo.getSSID())))
                  {
                    Log.i(TAG, "WiFi switched from network " +
                      mWifiInfo.getSSID() + " to network " +
                      wifiInfo.getSSID() + ".");

                    notifyNetworkChanged(wifiInfo.getSSID(), wifiInfo.getBSSID());
                  } else if (((mNetworkInfo == null) ||
                    (mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)) &&
                    (info != null) && (info.getState() == NetworkInfo.State.CONNECTED) &&
                    (wifiInfo != null))
                  {
                    Log.i(TAG, "WiFi connected to network " +
                      wifiInfo.getSSID() + " after having no connection.");

                    notifyNetworkChanged(wifiInfo.getSSID(), wifiInfo.getBSSID());
                  } else if ((mNetworkInfo != null) &&
                    (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) &&
                    (info != null) && (info.getState() == NetworkInfo.State.DISCONNECTED) &&
                    (wifiInfo != null))
                  {
                    Log.i(TAG, "WiFi disconnected from network " +
                      mWifiInfo.getSSID() + ".");

                    notifyNetworkChanged("", NO_NETWORK_BSSID);
                  } else
                  {
                    Log.d(TAG, "WiFi network transition ignored.");
                  }

                  // The new state is always saved after the comparison, even when the transition
                  // was ignored, so the next broadcast is compared against this one.
                  mNetworkInfo = info;
                  mWifiInfo = (info.getState() == NetworkInfo.State.CONNECTED)
                    ? wifiInfo : null;
                }
              }
            } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
            {
              // The extra's key is given as a literal; a missing extra reads as
              // WIFI_STATE_UNKNOWN, which matches neither branch below and is only logged.
              int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);

              Log.i(TAG, "WiFi state changed from " +
                getWifiStateString(intent.getIntExtra("previous_wifi_state", WifiManager.WIFI_STATE_UNKNOWN)) +
                " to " + getWifiStateString(state) + ".");

              WifiInfo wifiInfo = getWifiInfo();

              Log.d(TAG, "Current WiFi state: " + wifiInfo);

              // The radio may be on before any network is joined, with no BSSID yet; the join
              // then comes as a connectivity change.
              if ((state == WifiManager.WIFI_STATE_ENABLED) && (wifiInfo.getBSSID() != null))
              {
                Log.i(TAG, "WiFi connected to network " +
                  wifiInfo.getSSID() + " after having no connection.");

                notifyNetworkChanged(wifiInfo.getSSID(), wifiInfo.getBSSID());
              } else if (state == WifiManager.WIFI_STATE_DISABLED)
              {
                Log.i(TAG, "WiFi disconnected from network " +
                  wifiInfo.getSSID() + ".");

                notifyNetworkChanged("", NO_NETWORK_BSSID);
                mNetworkInfo = null;
                mWifiInfo = null;
              }
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
            {
              Log.i(TAG, "WiFi supplicant connection changed: " +
                intent.getBooleanExtra("connected", false));

              Log.d(TAG, "Current WiFi state: " +
                String.valueOf(getWifiInfo()));
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
            {

              Log.i(TAG, "WiFi supplicant state changed: " +
                (SupplicantState) intent.
                getParcelableExtra("newState"));

              Log.d(TAG, "Current WiFi state: " +
                String.valueOf(getWifiInfo()));
            }
          } catch (Throwable t)
          {
            Log.e(TAG, "Error receiving connectivity action: " + t, t);
          }
        }
      };
    }

    // The supplicant state action is not added here, so it reaches the receiver only through
    // another registration.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
    getContext().registerReceiver(mWifiReceiver, intentFilter);

    // With Wi-Fi off at setup the starting state is taken as no network, so the next connectivity
    // broadcast is compared against null saved info and reported as a join.
    if (!isWifiEnabled())
    {
      Log.w(TAG, "Wifi is disabled.");
      Log.d(TAG, "Current WiFi state: " +
        String.valueOf(getWifiInfo()));

      mWifiStateInitialized = true;
    }
  }



  /**
   * Acquires only when not already held, so the reference count stays at one and a single release
   * frees the lock.
   */
  public void acquireMulticastLock()
  {
    if ((mMulticastLock != null) &&
      (!mMulticastLock.isHeld()))
    {
      Log.i(TAG, "Acquiring multicast lock.");
      mMulticastLock.acquire();
    }
  }



  public void acquireWifiLock()
  {
    if ((mWifiLock != null) &&
      (!mWifiLock.isHeld()))
    {
      Log.i(TAG, "Acquiring wifi lock.");
      mWifiLock.acquire();
    }
  }



  /**
   * Does nothing when not initialized; the release loops drop every outstanding reference-counted
   * hold, and clearing the context lets a later init set everything up again.
   */
  public void close()
  {
    if (mContext != null)
    {
      Log.d(TAG, "Closing.");

      closeWiFiBroadcastReceiver();

      while (isWifiLockHeld())
      {
        releaseWifiLock();
      }

      while (isMulticastLockHeld())
      {
        releaseMulticastLock();
      }

      mContext = null;
    }
  }



  public String getNetworkBSSID()
  {
    return mNetworkBSSID;
  }



  public String getNetworkSSID()
  {
    return mNetworkSSID;
  }



  public Set getObservers()
  {
    return mObservers;
  }



  /**
   * Only the first call, or the first after close, has any effect; a null context makes
   * setupWiFiBroadcastReceiver throw IllegalStateException.
   */
  public void init(Context context)
  {
    if (mContext == null)
    {
      Log.d(TAG, "Initializing.");
      mContext = context;

      setupWiFiBroadcastReceiver();
      createWifiLocks();
    }
  }



  public boolean isMulticastLockHeld()
  {
    return (mMulticastLock != null) ? mMulticastLock.isHeld() : false;
  }



  /**
   * Relies on the BSSID from the last notification, so it reads false until the receiver has
   * reported a network, even if Wi-Fi is already joined.
   */
  public boolean isWifiConnected()
  {
    return isWifiEnabled() && !mNetworkBSSID.equals(NO_NETWORK_BSSID);
  }



  /**
   * Asks the system each time rather than using tracked state; any state other than ENABLED, such
   * as ENABLING, returns false.
   */
  public boolean isWifiEnabled()
  {
    if (getContext() == null)
    {
      throw new IllegalStateException("PVWifiManager not initialized.");
    }

    WifiManager wifiManager =
      (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

    return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
  }



  public boolean isWifiLockHeld()
  {
    return (mWifiLock != null) ? mWifiLock.isHeld() : false;
  }



  /**
   * Looks up the current BSSID in the latest scan results and reads that access point's capability
   * string; false when not connected, when no scan results exist, or when no result matches.
   */
  public boolean isWifiSecure()
  {
    WifiManager wifiManager;

    if (isWifiConnected())
    {

      wifiManager =
        ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE));

      List<ScanResult> r = wifiManager.getScanResults();

      if (r != null)
      {

        for (ScanResult hotSpot : r)
        {
          if (hotSpot.BSSID.equals(mNetworkBSSID))
          {
            Log.d(TAG, "hotSpot = " + hotSpot.toString());

            // A substring test, so for example "[WPA2-PSK-CCMP][ESS]" contains WPA and returns
            // true, while "[ESS]" does not; a matching entry without either keeps the loop going.
            if ((hotSpot.capabilities.contains("WEP")) ||
              (hotSpot.capabilities.contains("WPA")))
            {
              Log.d(TAG, "WIFI connection is secure");

              return true;
            }

            Log.d(TAG, "WIFI connection is not secure !!!");
          }
        }
      }
    }

    return false;
  }



  /**
   * Releases one hold per call; close calls it repeatedly until the lock reports not held.
   */
  public void releaseMulticastLock()
  {
    if (isMulticastLockHeld())
    {
      Log.i(TAG, "Releasing multicast lock.");
      mMulticastLock.release();
    }
  }



  public void releaseWifiLock()
  {
    if (isWifiLockHeld())
    {
      Log.i(TAG, "Releasing wifi lock.");
      mWifiLock.release();
    }
  }
}
