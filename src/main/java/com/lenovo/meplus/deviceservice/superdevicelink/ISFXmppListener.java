package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface ISFXmppListener  extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  /**
   * Transaction codes do not follow declaration order: onNotifyXmppStat is 2 and onLoseNetwork is
   * 3.
   */
  public abstract void onLoseNetwork()
    throws RemoteException;

  public abstract void onNotifyXmppStat(int state)
    throws RemoteException;
}
