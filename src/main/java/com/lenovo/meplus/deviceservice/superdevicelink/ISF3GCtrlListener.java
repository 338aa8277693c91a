package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface ISF3GCtrlListener  extends IInterface
{
  /**
   * Used as the registration key in RObjectStore. Each call is one remote call.
   */
  public abstract String getKey()
    throws RemoteException;

  public abstract void onChangeComplete()
    throws RemoteException;
}
