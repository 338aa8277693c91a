/*
 * Defines a Binder listener contract with two calls: getKey, which returns a string, and
 * onChangeComplete, which takes no arguments. On the receiving side, Stub turns each incoming
 * transaction code into a call on the implementing object. On the calling side, Proxy writes the
 * interface token, sends the matching code and reads back the exception header and any result.
 * asInterface picks one of the two for a given binder, so both sides must agree on the descriptor
 * string and on codes 1 and 2.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public abstract interface ISF3GCtrlListener  extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  public abstract void onChangeComplete()
    throws RemoteException;

public static abstract class Stub extends Binder
  implements ISF3GCtrlListener
{
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener";
  /**
   * These codes are the only link between a Proxy call and its onTransact case, so renumbering one
   * side alone would run the wrong method or fall through to the default branch.
   */
  static final int TRANSACTION_getKey = 1;
  static final int TRANSACTION_onChangeComplete = 2;

  public Stub()
  {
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
      // queryLocalInterface returns the attached Stub only inside the process that created it, so
      // local callers invoke it directly without parcels, while any other binder is wrapped in a
      // Proxy.
      if ((localInterface != null) && ((localInterface instanceof ISF3GCtrlListener)))
        listener = (ISF3GCtrlListener)localInterface;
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
      // enforceInterface checks the token that Proxy wrote with writeInterfaceToken and throws
      // SecurityException when the descriptors differ.
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      String key = getKey();
      // The no-exception header must come before the string, because Proxy calls readException
      // first and only then readString.
      reply.writeNoException();
      reply.writeString(key);
      break;
    }
    case TRANSACTION_onChangeComplete:
      data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      onChangeComplete();
      reply.writeNoException();
      break;
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }

private static class Proxy
  implements ISF3GCtrlListener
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
    return "com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener";
  }

  public String getKey()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      // Flag 0 waits for the reply.
      this.mRemote.transact(Stub.TRANSACTION_getKey, data, reply, 0);
      // readException consumes the header written by writeNoException, or rethrows the exception
      // that the remote side recorded in its place.
      reply.readException();
      String key = reply.readString();
      return key;
    }
    finally
    {
      // Parcels from obtain come from a pool, and the finally block returns both even when
      // transact throws.
      reply.recycle();
      data.recycle();
    }
  }

  public void onChangeComplete()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener");
      this.mRemote.transact(Stub.TRANSACTION_onChangeComplete, data, reply, 0);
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
