package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote listener. Every method is a blocking binder call.
 */
class ISF3GCtrlListener$Stub$Proxy
  implements ISF3GCtrlListener
{
  private IBinder mRemote;

  ISF3GCtrlListener$Stub$Proxy(IBinder remote)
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
      // Code 1 must match TRANSACTION_getKey in the stub. Flag 0 waits for the reply.
      this.mRemote.transact(1, data, reply, 0);
      // Rethrows any exception the remote side reported, before the string is read.
      reply.readException();
      String key = reply.readString();
      return key;
    }
    finally
    {
      // Recycled in finally, so both parcels go back to the pool even when transact throws.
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
      this.mRemote.transact(2, data, reply, 0);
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
