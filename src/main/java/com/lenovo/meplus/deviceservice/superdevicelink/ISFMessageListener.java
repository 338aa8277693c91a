package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISFMessageListener  extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  /**
   * The arguments travel in this order, and the proxy and stub must agree on it.
   */
  public abstract void onRecvMessage(String first, String second, String third)
    throws RemoteException;
}
