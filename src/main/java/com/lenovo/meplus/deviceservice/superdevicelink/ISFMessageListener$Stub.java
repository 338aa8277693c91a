package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side. Subclasses implement getKey and onRecvMessage.
 */
public abstract class ISFMessageListener$Stub extends Binder
  implements ISFMessageListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener";
  static final int TRANSACTION_getKey = 1;
  static final int TRANSACTION_onRecvMessage = 2;

  public ISFMessageListener$Stub()
  {
    attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
  }

  public static ISFMessageListener asInterface(IBinder binder)
  {
    ISFMessageListener listener;
    if (binder == null)
      listener = null;
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      // An object in the same process is returned as is, with no parcelling. Any other binder is
      // wrapped in a proxy.
      if ((localInterface != null) && ((localInterface instanceof ISFMessageListener)))
        listener = (ISFMessageListener)localInterface;
      else
        listener = new ISFMessageListener$Stub$Proxy(binder);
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
      // Rejects parcels whose token names another interface.
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      String key = getKey();
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case 2:
    {
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      // Read in the proxy's write order. A mismatch would hand the strings to the wrong
      // parameters.
      String first = data.readString();
      String second = data.readString();
      String third = data.readString();
      onRecvMessage(first, second, third);
      // The header must be written even for void methods, because the proxy calls readException on
      // every reply.
      reply.writeNoException();
      break;
    }
    // interface descriptor query
    case 1598968902:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      break;
    default:
      // Unknown codes fall through to Binder, which returns false for them.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
