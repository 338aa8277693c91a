package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote message listener. Each call blocks until the remote method returns.
 */
class ISFMessageListener$Stub$Proxy
  implements ISFMessageListener
{
  private IBinder mRemote;

  ISFMessageListener$Stub$Proxy(IBinder remote)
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
      this.mRemote.transact(1, data, reply, 0);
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

  public void onRecvMessage(String first, String second, String third)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      // Written as first, second, third. The stub reads them back in the same order, so neither
      // side can be reordered alone. A null string arrives as null.
      data.writeString(first);
      data.writeString(second);
      data.writeString(third);
      // Code 2 must equal TRANSACTION_onRecvMessage in the stub.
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
