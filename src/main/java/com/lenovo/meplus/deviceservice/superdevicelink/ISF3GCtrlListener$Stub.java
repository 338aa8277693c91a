package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side. Subclasses implement the listener methods, and binder calls arrive through
 * onTransact.
 */
public abstract class ISF3GCtrlListener$Stub extends Binder
  implements ISF3GCtrlListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener";
  static final int TRANSACTION_getKey = 1;
  static final int TRANSACTION_onChangeComplete = 2;

  public ISF3GCtrlListener$Stub()
  {
    // Registers this object so that queryLocalInterface finds it for callers in the same process.
    attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
  }

  public static ISF3GCtrlListener asInterface(IBinder binder)
  {
    ISF3GCtrlListener listener;
    if (binder == null)
      listener = null;
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      // A binder in the same process gives back the object itself, so calls skip parcelling. Any
      // other binder gets wrapped in a proxy.
      if ((localInterface != null) && ((localInterface instanceof ISF3GCtrlListener)))
        listener = (ISF3GCtrlListener)localInterface;
      else
        listener = new ISF3GCtrlListener$Stub$Proxy(binder);
    }
    return listener;
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    case 1:
    {
      // Throws before any method runs if the caller's token names another interface.
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      String key = getKey();
      // The no-exception header goes first, because the proxy's readException consumes it before
      // reading the string.
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case 2:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      onChangeComplete();
      reply.writeNoException();
      break;
    // interface descriptor query
    case 1598968902:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      break;
    default:
      // Binder handles its own standard codes and returns false for unknown ones.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
