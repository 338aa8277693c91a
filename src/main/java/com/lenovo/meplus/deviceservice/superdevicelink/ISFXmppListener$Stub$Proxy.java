package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote XMPP listener. Every call blocks until the remote side returns.
 */
class ISFXmppListener$Stub$Proxy
  implements ISFXmppListener
{
  private IBinder mRemote;

  ISFXmppListener$Stub$Proxy(IBinder remote)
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
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      String key = reply.readString();
      return key;
    }
    finally
    {
      // Recycled in finally so that the parcels return to the pool even on failure.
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
      // Code 3, not 2. This matches TRANSACTION_onLoseNetwork even though the method is declared
      // before onNotifyXmppStat.
      this.mRemote.transact(3, data, reply, 0);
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
      // The int is the only payload, and the stub reads it back with a single readInt.
      data.writeInt(state);
      // Code 2 matches TRANSACTION_onNotifyXmppStat in the stub.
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
