/*
 * Defines a Binder listener contract with three calls: getKey returns a string, onNotifyXmppStat
 * carries one int, and onLoseNetwork carries nothing. Stub maps incoming codes to these methods on
 * the implementing object. Proxy writes the token and any argument, sends the code with flag 0 so
 * it waits for the reply, and then reads the exception header. asInterface chooses between the
 * local Stub and a Proxy, and the codes are shared by both sides.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public abstract interface ISFXmppListener  extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  public abstract void onLoseNetwork()
    throws RemoteException;

  public abstract void onNotifyXmppStat(int state)
    throws RemoteException;

public static abstract class Stub extends Binder
  implements ISFXmppListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener";
  static final int TRANSACTION_getKey = 1;
  /**
   * The codes do not follow the declaration order: onNotifyXmppStat is 2 and onLoseNetwork is 3,
   * so adding or moving a method must keep these exact numbers on both sides.
   */
  static final int TRANSACTION_onLoseNetwork = 3;
  static final int TRANSACTION_onNotifyXmppStat = 2;

  public Stub()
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
      // The instanceof check ensures that only an object which actually implements this interface
      // is returned directly, and anything else goes through a Proxy.
      if ((localInterface != null) && ((localInterface instanceof ISFXmppListener)))
        listener = (ISFXmppListener)localInterface;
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
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      String key = getKey();
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case TRANSACTION_onNotifyXmppStat:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      // Reads the single int that Proxy.onNotifyXmppStat wrote and passes it on unchanged, so the
      // meaning of each state value is settled entirely by the implementer.
      onNotifyXmppStat(data.readInt());
      reply.writeNoException();
      break;
    case TRANSACTION_onLoseNetwork:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      onLoseNetwork();
      reply.writeNoException();
      break;
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      break;
    default:
      // Codes not handled here go to Binder.onTransact, whose boolean result becomes this method's
      // return value.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }

private static class Proxy
  implements ISFXmppListener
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
    return "com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener";
  }

  public String getKey()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      this.mRemote.transact(Stub.TRANSACTION_getKey, data, reply, 0);
      // If the remote getKey failed, readException rethrows that failure here, so a null key is
      // never mistaken for a result.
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

  public void onLoseNetwork()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      // No arguments follow the token, so the stub's case reads nothing beyond enforceInterface.
      this.mRemote.transact(Stub.TRANSACTION_onLoseNetwork, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onNotifyXmppStat(int state)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener");
      // Exactly one int is written after the token, which matches the one readInt in the stub.
      data.writeInt(state);
      this.mRemote.transact(Stub.TRANSACTION_onNotifyXmppStat, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
}
}
