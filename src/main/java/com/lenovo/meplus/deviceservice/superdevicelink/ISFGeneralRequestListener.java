/*
 * Carries one request across processes over Binder: sender, target, client name and body, all as
 * strings, delivered to the listener a service registered. Proxy writes the interface token and
 * then the four strings in the order from, to, clientName, body. Stub.onTransact checks the token,
 * reads the strings back in that same order and calls onRequestSendTo. The reply holds only the
 * exception status. Stub.asInterface returns a same-process implementation directly and wraps any
 * other binder in a Proxy.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;


import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the requests sent to a registered service.
 */
public interface ISFGeneralRequestListener extends IInterface
{
  public abstract void onRequestSendTo(String from, String to, String clientName, String body)
    throws RemoteException;

/**
 * Receiving side. Subclasses implement onRequestSendTo.
 */
public static abstract class Stub extends Binder
  implements ISFGeneralRequestListener
{
  /**
   * Written by Proxy and checked by enforceInterface. A mismatch between the two sides makes every
   * call fail.
   */
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener";
  /**
   * The only call code. Both sides must agree on it.
   */
  static final int TRANSACTION_onRequestSendTo = 1;

  public Stub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  public static ISFGeneralRequestListener asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
    // An object in the same process is returned as is; any other binder is wrapped in a proxy.
    if ((localInterface != null) && ((localInterface instanceof ISFGeneralRequestListener)))
      return (ISFGeneralRequestListener)localInterface;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case TRANSACTION_onRequestSendTo:
    {
      data.enforceInterface(DESCRIPTOR);
      // The four strings are read in the order Proxy.onRequestSendTo writes them. Swapping any two
      // would hand from and to to the wrong parameters without an error, since all four are
      // strings.
      String from = data.readString();
      String to = data.readString();
      String clientName = data.readString();
      String body = data.readString();
      onRequestSendTo(from, to, clientName, body);
      reply.writeNoException();
      return true;
    }
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      reply.writeString(DESCRIPTOR);
      return true;
    }
    return super.onTransact(code, data, reply, flags);
  }

/**
 * Client side of a remote ISFGeneralRequestListener. Every call blocks until the remote side returns.
 */
private static class Proxy
  implements ISFGeneralRequestListener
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

  public void onRequestSendTo(String from, String to, String clientName, String body)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(from);
      data.writeString(to);
      data.writeString(clientName);
      data.writeString(body);
      // Flags of 0 block this call until the listener's onRequestSendTo returns on the other side.
      this.mRemote.transact(Stub.TRANSACTION_onRequestSendTo, data, reply, 0);
      reply.readException();
    }
    finally
    {
      // Runs even if transact throws, so neither parcel is left out of the pool.
      reply.recycle();
      data.recycle();
    }
  }
}
}
}
