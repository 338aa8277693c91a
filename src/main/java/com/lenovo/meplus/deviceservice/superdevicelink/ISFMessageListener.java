/*
 * Defines a Binder listener contract with two calls: getKey, which returns a string, and
 * onRecvMessage, which carries three strings. Stub decodes incoming transactions by code and calls
 * the implementing object. Proxy packs the same values into a Parcel, sends the matching code and
 * waits for the reply header. asInterface returns the local Stub when the binder belongs to this
 * process and a Proxy otherwise, so every caller works against the interface without knowing which
 * side it is on.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface ISFMessageListener  extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  public abstract void onRecvMessage(String fromId, String clientName, String body)
    throws RemoteException;

public static abstract class Stub extends Binder
  implements ISFMessageListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener";
  static final int TRANSACTION_getKey = 1;
  /**
   * Proxy and onTransact share these codes, so a change to one must be mirrored in the other.
   */
  static final int TRANSACTION_onRecvMessage = 2;

  public Stub()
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
      // A null binder yields null, a same-process Stub is returned as it is, and any other binder,
      // including one from a different interface, is wrapped in a Proxy.
      if ((localInterface != null) && ((localInterface instanceof ISFMessageListener)))
        listener = (ISFMessageListener)localInterface;
      else
        listener = new Proxy(binder);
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
    case TRANSACTION_getKey:
    {
      // A caller that wrote a different interface token is rejected here with SecurityException
      // before any string is read.
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      String key = getKey();
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case TRANSACTION_onRecvMessage:
    {
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      // The three reads consume the parcel strictly in sequence, so their order is the wire format
      // for this call.
      String fromId = data.readString();
      String clientName = data.readString();
      String body = data.readString();
      onRecvMessage(fromId, clientName, body);
      // The reply carries only the no-exception header, which is enough for the Proxy's
      // readException to return normally.
      reply.writeNoException();
      break;
    }
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }

private static class Proxy
  implements ISFMessageListener
{
  private IBinder mRemote;

  Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public String getInterfaceDescriptor()
  {
    return "com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener";
  }

  public String getKey()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      this.mRemote.transact(Stub.TRANSACTION_getKey, data, reply, 0);
      // Any exception recorded by the remote getKey is rethrown here, before the key is read.
      reply.readException();
      String key = reply.readString();
      return key;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onRecvMessage(String fromId, String clientName, String body)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      // Written as fromId, clientName, body. The stub reads them back in the same order, so neither
      // side can be reordered alone. A null string arrives as null.
      data.writeString(fromId);
      data.writeString(clientName);
      data.writeString(body);
      this.mRemote.transact(Stub.TRANSACTION_onRecvMessage, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      // Both parcels go back to the pool whether the call succeeds or throws.
      reply.recycle();
      data.recycle();
    }
  }
}
}
}
