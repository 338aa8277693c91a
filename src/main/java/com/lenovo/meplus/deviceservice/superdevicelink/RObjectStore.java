/*
 * Holds three concurrent maps of remote listeners, one per listener type, each keyed by the string
 * that the listener's getKey returns. Every save and remove calls getKey, which may cross a
 * Binder, so any of these methods can throw RemoteException. Device and XMPP saves keep the first
 * listener stored for a key and report false for a duplicate, while the 3G save overwrites.
 * Removal works by key alone, so any listener object that reports the same key removes the stored
 * entry.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RObjectStore
{
  private Map deviceListeners = new ConcurrentHashMap();
  private Map mobileCtrlListeners = new ConcurrentHashMap();
  private Map xmppListeners = new ConcurrentHashMap();

  public RObjectStore()
  {
  }

  public void clear()
  {
    this.deviceListeners.clear();
    this.xmppListeners.clear();
    this.mobileCtrlListeners.clear();
  }

  public ISF3GCtrlListener remove3GCtrlListener(ISF3GCtrlListener listener)
    throws RemoteException
  {
    // Returns the listener that was stored under this key, or null when none was stored.
    return (ISF3GCtrlListener)this.mobileCtrlListeners.remove(listener.getKey());
  }

  public ISFDeviceListener removeDeviceListener(ISFDeviceListener listener)
    throws RemoteException
  {
    return (ISFDeviceListener)this.deviceListeners.remove(listener.getKey());
  }

  public ISFXmppListener removeXMPPListener(ISFXmppListener listener)
    throws RemoteException
  {
    return (ISFXmppListener)this.xmppListeners.remove(listener.getKey());
  }

  public void save3GCtrlListener(ISF3GCtrlListener listener)
    throws RemoteException
  {
    // put replaces any listener already stored under the same key, with no duplicate check.
    this.mobileCtrlListeners.put(listener.getKey(), listener);
  }

  public boolean saveDeviceListener(ISFDeviceListener listener)
    throws RemoteException
  {
    boolean saved;
    // When the key is already present, the stored listener is kept and false tells the caller
    // nothing was added.
    if (!this.deviceListeners.containsKey(listener.getKey()))
    {
      this.deviceListeners.put(listener.getKey(), listener);
      saved = true;
    }
    else
    {
      saved = false;
    }
    return saved;
  }

  public boolean saveXMPPListener(ISFXmppListener listener)
    throws RemoteException
  {
    boolean saved;
    if (!this.xmppListeners.containsKey(listener.getKey()))
    {
      this.xmppListeners.put(listener.getKey(), listener);
      saved = true;
    }
    else
    {
      saved = false;
    }
    return saved;
  }
}
