package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISFXmppListener$Stub extends Binder
  implements ISFXmppListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener";
  static final int TRANSACTION_getKey = 1;
  /**
   * These codes are shared with the proxy. Changing one here without changing the proxy routes
   * calls to the wrong method.
   */
  static final int TRANSACTION_onLoseNetwork = 3;
  static final int TRANSACTION_onNotifyXmppStat = 2;

  public ISFXmppListener$Stub()
  {
    attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
  }

  public static ISFXmppListener asInterface(IBinder binder)
  {
    ISFXmppListener listener;
    if (binder == null)
      listener = null;
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      // An object in the same process is returned directly. Anything else is wrapped in a proxy.
      if ((localInterface != null) && ((localInterface instanceof ISFXmppListener)))
        listener = (ISFXmppListener)localInterface;
      else
        listener = new ISFXmppListener$Stub$Proxy(binder);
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
      // Throws before dispatch if the token names another interface.
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      String key = getKey();
      // The header comes first, so that the proxy's readException can read it before the key.
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case 2:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      // Consumes exactly the int the proxy wrote with writeInt.
      onNotifyXmppStat(data.readInt());
      reply.writeNoException();
      break;
    case 3:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      onLoseNetwork();
      reply.writeNoException();
      break;
    // interface descriptor query
    case 1598968902:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      break;
    default:
      // Binder handles the standard codes and returns false for unknown ones.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
