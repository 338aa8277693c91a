/*
 * Carries progress callbacks across Binder. Proxy.onProgress writes the client name, an optional
 * TaskInfoSendTo and four strings into a Parcel under transaction code 1. Stub.onTransact reads
 * them back in the same order and calls the receiving object's onProgress. Stub.asInterface
 * returns the local object when the binder is in the same process and a Proxy otherwise.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.TaskInfoSendTo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the progress a cup service reports for a send-to task.
 */
public interface ISFGeneralResponseListener extends IInterface
{
  public abstract void onProgress(String clientName, TaskInfoSendTo info, String progress, String size, String status, String cloudpath)
    throws RemoteException;

/**
 * Receiving side. Subclasses implement onProgress.
 */
public static abstract class Stub extends Binder
  implements ISFGeneralResponseListener
{
  /**
   * Proxy writes this token first and enforceInterface in onTransact checks it. Both ends must
   * hold the identical string, or the call fails the check.
   */
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener";
  static final int TRANSACTION_onProgress = 1;

  public Stub()
  {
    // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can hand it
    // straight back to callers in the same process.
    attachInterface(this, DESCRIPTOR);
  }

  public static ISFGeneralResponseListener asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
    // An object in the same process is returned as is; any other binder is wrapped in a proxy.
    if ((localInterface != null) && ((localInterface instanceof ISFGeneralResponseListener)))
      return (ISFGeneralResponseListener)localInterface;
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
    case TRANSACTION_onProgress:
    {
      data.enforceInterface(DESCRIPTOR);
      String clientName = data.readString();
      // An int marker comes before the task info. 0 means null; any other value means a
      // TaskInfoSendTo follows, as Proxy writes it.
      TaskInfoSendTo info = ((data.readInt() != 0) ? (TaskInfoSendTo)TaskInfoSendTo.CREATOR.createFromParcel(data) : null);
      String progress = data.readString();
      String size = data.readString();
      String status = data.readString();
      String cloudpath = data.readString();
      onProgress(clientName, info, progress, size, status, cloudpath);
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
 * Client side of a remote ISFGeneralResponseListener. Every call blocks until the remote side returns.
 */
private static class Proxy
  implements ISFGeneralResponseListener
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

  public void onProgress(String clientName, TaskInfoSendTo info, String progress, String size, String status, String cloudpath)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(clientName);
      if (info != null)
      {
        data.writeInt(1);
        info.writeToParcel(data, 0);
      }
      else
        data.writeInt(0);
      data.writeString(progress);
      data.writeString(size);
      data.writeString(status);
      data.writeString(cloudpath);
      // Flags 0 make this a two-way call, so the thread waits until onTransact on the other side
      // returns.
      this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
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
