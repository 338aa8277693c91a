/*
 * Carries device and service presence events between processes over Binder. A holder of an IBinder
 * calls Stub.asInterface and gets back either the same-process implementation or a Proxy. Each
 * Proxy method writes the interface token and its arguments into a Parcel, then calls transact
 * with a fixed code and reads back any exception. Stub.onTransact on the receiving side checks the
 * token, reads the arguments in the same order and calls the subclass's method. A Parcelable
 * argument is preceded by an int flag, so null can be sent. For each code, the write order in
 * Proxy must match the read order in Stub.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Device and service presence callbacks. getKey is the registration key in RObjectStore.
 */
public interface ISFDeviceListener extends IInterface
{
  /**
   * The only call that returns data. Every other call returns only an exception status.
   */
  public abstract String getKey()
    throws RemoteException;

  public abstract void onDeviceOnline(SFDeviceInfo info, String connectType)
    throws RemoteException;

  public abstract void onDeviceOffline(SFDeviceInfo info, String connectType)
    throws RemoteException;

  public abstract void onDeviceUpdate(SFDeviceInfo info)
    throws RemoteException;

  public abstract void onDeviceSelfUpdate(SFDeviceInfo info)
    throws RemoteException;

  public abstract void onServiceOn(String deviceId, SFServiceInfo info)
    throws RemoteException;

  public abstract void onServiceOff(String deviceId, SFServiceInfo info)
    throws RemoteException;

/**
 * Receiving side. Subclasses implement the callbacks.
 */
public static abstract class Stub extends Binder
  implements ISFDeviceListener
{
  /**
   * The token that Proxy writes and that enforceInterface and queryLocalInterface check. If it
   * differs between the two sides, enforceInterface rejects every call.
   */
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener";
  /**
   * Both Proxy and Stub use these codes, one per method, so a code can only change if both sides
   * change together.
   */
  static final int TRANSACTION_getKey = 1;
  static final int TRANSACTION_onDeviceOnline = 2;
  static final int TRANSACTION_onDeviceOffline = 3;
  static final int TRANSACTION_onDeviceUpdate = 4;
  static final int TRANSACTION_onDeviceSelfUpdate = 5;
  static final int TRANSACTION_onServiceOn = 6;
  static final int TRANSACTION_onServiceOff = 7;

  public Stub()
  {
    // Registers this object under DESCRIPTOR, which lets queryLocalInterface find it when the
    // caller is in the same process.
    attachInterface(this, DESCRIPTOR);
  }

  public static ISFDeviceListener asInterface(IBinder binder)
  {
    // A null binder gives null, not a proxy around nothing.
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
    // An object in the same process is returned as is; any other binder is wrapped in a proxy.
    if ((localInterface != null) && ((localInterface instanceof ISFDeviceListener)))
      return (ISFDeviceListener)localInterface;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  /**
   * Returns true for every code it handles. Codes it does not know are passed to
   * Binder.onTransact.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case TRANSACTION_getKey:
    {
      data.enforceInterface(DESCRIPTOR);
      // The result is written after writeNoException because Proxy.getKey reads the exception
      // status first and the string second.
      String result = getKey();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_onDeviceOnline:
    {
      data.enforceInterface(DESCRIPTOR);
      // A flag of 0 means Proxy sent a null info. In that case nothing is unparcelled, info is
      // null, and connectType is still read next. Any nonzero flag means an SFDeviceInfo follows.
      SFDeviceInfo info = ((data.readInt() != 0) ? (SFDeviceInfo)SFDeviceInfo.CREATOR.createFromParcel(data) : null);
      String connectType = data.readString();
      onDeviceOnline(info, connectType);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onDeviceOffline:
    {
      data.enforceInterface(DESCRIPTOR);
      SFDeviceInfo info = ((data.readInt() != 0) ? (SFDeviceInfo)SFDeviceInfo.CREATOR.createFromParcel(data) : null);
      String connectType = data.readString();
      onDeviceOffline(info, connectType);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onDeviceUpdate:
    {
      data.enforceInterface(DESCRIPTOR);
      SFDeviceInfo info = ((data.readInt() != 0) ? (SFDeviceInfo)SFDeviceInfo.CREATOR.createFromParcel(data) : null);
      onDeviceUpdate(info);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onDeviceSelfUpdate:
    {
      data.enforceInterface(DESCRIPTOR);
      SFDeviceInfo info = ((data.readInt() != 0) ? (SFDeviceInfo)SFDeviceInfo.CREATOR.createFromParcel(data) : null);
      onDeviceSelfUpdate(info);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onServiceOn:
    {
      data.enforceInterface(DESCRIPTOR);
      // deviceId is read before the info flag, the reverse of the device callbacks, because
      // Proxy.onServiceOn writes deviceId first.
      String deviceId = data.readString();
      SFServiceInfo info = ((data.readInt() != 0) ? (SFServiceInfo)SFServiceInfo.CREATOR.createFromParcel(data) : null);
      onServiceOn(deviceId, info);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onServiceOff:
    {
      data.enforceInterface(DESCRIPTOR);
      String deviceId = data.readString();
      SFServiceInfo info = ((data.readInt() != 0) ? (SFServiceInfo)SFServiceInfo.CREATOR.createFromParcel(data) : null);
      onServiceOff(deviceId, info);
      reply.writeNoException();
      return true;
    }
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      // Answers the descriptor query without enforceInterface, since this query carries no token.
      reply.writeString(DESCRIPTOR);
      return true;
    }
    return super.onTransact(code, data, reply, flags);
  }

/**
 * Client side of a remote ISFDeviceListener. Every call blocks until the remote side returns.
 */
private static class Proxy
  implements ISFDeviceListener
{
  /**
   * The remote object that every call is sent through. asBinder returns it, not this proxy.
   */
  private IBinder mRemote;

  Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public String getKey()
    throws RemoteException
  {
    // Both parcels are recycled in finally, so they go back to the pool even when transact or
    // readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Flags of 0 make this a two-way call: it waits for the remote onTransact to finish and fill
      // reply.
      this.mRemote.transact(Stub.TRANSACTION_getKey, data, reply, 0);
      // Rethrows an exception the remote side wrote in place of writeNoException. If there was
      // none, the string that follows is read.
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onDeviceOnline(SFDeviceInfo info, String connectType)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Writes 1 and then the parcel for a real info, or just 0 for null. Stub reads this flag
      // before deciding whether to unparcel.
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      // Written after info because Stub reads the info flag and parcel before the string.
      data.writeString(connectType);
      this.mRemote.transact(Stub.TRANSACTION_onDeviceOnline, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onDeviceOffline(SFDeviceInfo info, String connectType)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      data.writeString(connectType);
      this.mRemote.transact(Stub.TRANSACTION_onDeviceOffline, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onDeviceUpdate(SFDeviceInfo info)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      this.mRemote.transact(Stub.TRANSACTION_onDeviceUpdate, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onDeviceSelfUpdate(SFDeviceInfo info)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      this.mRemote.transact(Stub.TRANSACTION_onDeviceSelfUpdate, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onServiceOn(String deviceId, SFServiceInfo info)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // deviceId goes before the info flag, matching the order Stub.onTransact reads for
      // onServiceOn.
      data.writeString(deviceId);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      this.mRemote.transact(Stub.TRANSACTION_onServiceOn, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void onServiceOff(String deviceId, SFServiceInfo info)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(deviceId);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      this.mRemote.transact(Stub.TRANSACTION_onServiceOff, data, reply, 0);
      reply.readException();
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
