/*
 * Defines the Binder wire contract for 47 calls. The calls cover device lookup, messaging, request
 * and response, registration and settings. A client gets an ISuperDeviceLink from
 * Stub.asInterface; across processes that is a Proxy. The Proxy writes the token and the arguments
 * into a Parcel, sends them under a TRANSACTION_ code and reads the reply. On the receiving side,
 * Stub.onTransact switches on that code, reads the arguments in the same order and calls the
 * implementing method. It then writes the exception header and the result. DESCRIPTOR, the codes
 * and the argument order form one format that the Proxy methods and the onTransact cases must keep
 * in step.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The interface SuperDeviceLinkService hands out from onBind. The raw Lists carry String or
 * SFDeviceInfo; SFDeviceInfo travels as a Parcelable.
 */
public interface ISuperDeviceLink extends IInterface
{
  /**
   * Across processes the list arrives as a new ArrayList rebuilt by Parcel.readArrayList. A null
   * list written on the receiving side comes back as null.
   */
  public abstract List GetDeviceAliasList()
    throws RemoteException;

  public abstract List GetDeviceAliasListByService(String serviceId)
    throws RemoteException;

  public abstract List GetDeviceIdList()
    throws RemoteException;

  public abstract List GetDeviceIdListByService(String serviceId)
    throws RemoteException;

  /**
   * May yield null. The reply then carries a single 0 marker, which the Proxy turns back into
   * null.
   */
  public abstract SFDeviceInfo GetDeviceInfoById(String dstDeviceId)
    throws RemoteException;

  public abstract List GetDeviceInfoList()
    throws RemoteException;

  public abstract String GetDeviceIpById(String dstDeviceId)
    throws RemoteException;

  public abstract String GetDevicePortById(String dstDeviceId)
    throws RemoteException;

  public abstract List GetInitialDeviceInfoList()
    throws RemoteException;

  /**
   * The int travels unchanged; nothing in this layer checks its range.
   */
  public abstract String authorizePcAccess(String pcUid, int ttl)
    throws RemoteException;

  public abstract int broadcastMessage(String appId, String msg, int forceMask)
    throws RemoteException;

  public abstract int broadcastMessageEx(String appId, String serviceId, String msg, int forceMask)
    throws RemoteException;

  public abstract String cancelAuthorizedPc(String pcUid)
    throws RemoteException;

  /**
   * The boolean crosses the wire as an int, 1 for true and 0 for false. onTransact treats any
   * nonzero value as true.
   */
  public abstract void changeAppsLimitation(String appId, int limit, boolean more_restriction)
    throws RemoteException;

  public abstract void clrAppsLimitation(String appId, int limit)
    throws RemoteException;

  public abstract int disable3GNetDiscover()
    throws RemoteException;

  public abstract int enable3GNetDiscover()
    throws RemoteException;

  public abstract int get3GNetDiscoverStatus()
    throws RemoteException;

  public abstract String getAccessToken(String uid, String token)
    throws RemoteException;

  public abstract String getAccount()
    throws RemoteException;

  public abstract String getSelfDeviceId()
    throws RemoteException;

  public abstract String getVerifyCode(String accessToken)
    throws RemoteException;

  public abstract void login(String id, String token)
    throws RemoteException;

  public abstract int push(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException;

  public abstract String queryAuthorizedPc()
    throws RemoteException;

  public abstract String refusePcAccess(String pcUid)
    throws RemoteException;

  public abstract void register3GCtrlListener(ISF3GCtrlListener callback)
    throws RemoteException;

  /**
   * A null callback is allowed by the marshalling: Proxy writes a null binder, and
   * ISFGeneralResponseListener.Stub.asInterface turns it back into null for the implementation.
   */
  public abstract int registerClient(String type, ISFGeneralResponseListener callback)
    throws RemoteException;

  public abstract int registerCupClient(String clientName, ISFGeneralResponseListener callback)
    throws RemoteException;

  public abstract void registerDeviceListener(ISFDeviceListener callback)
    throws RemoteException;

  public abstract void registerMessageListener(ISFMessageListener callback)
    throws RemoteException;

  public abstract int registerService(String serviceName, String serviceType, String serviceId, boolean isSecure, ISFGeneralRequestListener callback)
    throws RemoteException;

  public abstract int registerServiceWithPort(String serviceName, String serviceType, String serviceId, boolean isSecure, ISFGeneralRequestListener callback, int dataPort, int commandPort)
    throws RemoteException;

  public abstract void registerXmppListener(ISFXmppListener callback)
    throws RemoteException;

  public abstract int request(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException;

  public abstract int response(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException;

  public abstract int sendMessage(String deviceId, String appId, String msg, int forceMask)
    throws RemoteException;

  public abstract int sendMessageEx(String deviceId, String appId, String serviceName, String msg, int forceMask)
    throws RemoteException;

  public abstract int sendWakeupMessage(String appId, String serviceName, String deviceId, String toUid, String msg)
    throws RemoteException;

  public abstract void setAppsLimitation(String appId, int limit)
    throws RemoteException;

  /**
   * Returns a String rather than the int that request, response and push return. The Proxy thread
   * stays inside transact until the implementation returns, so how long it waits depends on how
   * the implementation uses timeout.
   */
  public abstract String syncRequest(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content, int timeout)
    throws RemoteException;

  public abstract void unregister3GCtrlListener(ISF3GCtrlListener callback)
    throws RemoteException;

  /**
   * Only the name is sent; no listener binder goes with this call, unlike registerCupClient.
   */
  public abstract int unregisterCupClient(String clientName)
    throws RemoteException;

  public abstract void unregisterDeviceListener(ISFDeviceListener callback)
    throws RemoteException;

  public abstract void unregisterMessageListener(ISFMessageListener callback)
    throws RemoteException;

  public abstract int unregisterService(String serviceName)
    throws RemoteException;

  public abstract void unregisterXmppListener(ISFXmppListener callback)
    throws RemoteException;

/**
 * Service side. SuperDeviceLinkBinder implements the methods, and binder calls arrive through
 * onTransact.
 */
public static abstract class Stub extends Binder
  implements ISuperDeviceLink
{
  /**
   * Proxy writes this token at the front of every request. Each onTransact case checks it with
   * enforceInterface before reading any argument. A mismatch makes enforceInterface throw a
   * SecurityException instead of dispatching.
   */
  private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISuperDeviceLink";
  /**
   * Codes 1 to 47, one per method. Proxy sends the code and onTransact switches on it, so the
   * number alone picks the method on the receiving side. Both processes must agree on every value.
   * A peer that numbers them differently reaches the wrong case, where the arguments are read with
   * the wrong layout.
   */
  static final int TRANSACTION_GetDeviceAliasList = 1;
  static final int TRANSACTION_GetDeviceAliasListByService = 2;
  static final int TRANSACTION_GetDeviceIdList = 3;
  static final int TRANSACTION_GetDeviceIdListByService = 4;
  static final int TRANSACTION_GetDeviceInfoById = 5;
  static final int TRANSACTION_GetDeviceInfoList = 6;
  static final int TRANSACTION_GetDeviceIpById = 7;
  static final int TRANSACTION_GetDevicePortById = 8;
  static final int TRANSACTION_GetInitialDeviceInfoList = 9;
  static final int TRANSACTION_authorizePcAccess = 10;
  static final int TRANSACTION_broadcastMessage = 11;
  static final int TRANSACTION_broadcastMessageEx = 12;
  static final int TRANSACTION_cancelAuthorizedPc = 13;
  static final int TRANSACTION_changeAppsLimitation = 14;
  static final int TRANSACTION_clrAppsLimitation = 15;
  static final int TRANSACTION_disable3GNetDiscover = 16;
  static final int TRANSACTION_enable3GNetDiscover = 17;
  static final int TRANSACTION_get3GNetDiscoverStatus = 18;
  static final int TRANSACTION_getAccessToken = 19;
  static final int TRANSACTION_getAccount = 20;
  static final int TRANSACTION_getSelfDeviceId = 21;
  static final int TRANSACTION_getVerifyCode = 22;
  static final int TRANSACTION_login = 23;
  static final int TRANSACTION_push = 24;
  static final int TRANSACTION_queryAuthorizedPc = 25;
  static final int TRANSACTION_refusePcAccess = 26;
  static final int TRANSACTION_register3GCtrlListener = 27;
  static final int TRANSACTION_registerClient = 28;
  static final int TRANSACTION_registerCupClient = 29;
  static final int TRANSACTION_registerDeviceListener = 30;
  static final int TRANSACTION_registerMessageListener = 31;
  static final int TRANSACTION_registerService = 32;
  static final int TRANSACTION_registerServiceWithPort = 33;
  static final int TRANSACTION_registerXmppListener = 34;
  static final int TRANSACTION_request = 35;
  static final int TRANSACTION_response = 36;
  static final int TRANSACTION_sendMessage = 37;
  static final int TRANSACTION_sendMessageEx = 38;
  static final int TRANSACTION_sendWakeupMessage = 39;
  static final int TRANSACTION_setAppsLimitation = 40;
  static final int TRANSACTION_syncRequest = 41;
  static final int TRANSACTION_unregister3GCtrlListener = 42;
  static final int TRANSACTION_unregisterCupClient = 43;
  static final int TRANSACTION_unregisterDeviceListener = 44;
  static final int TRANSACTION_unregisterMessageListener = 45;
  static final int TRANSACTION_unregisterService = 46;
  static final int TRANSACTION_unregisterXmppListener = 47;

  public Stub()
  {
    // Registers this object under DESCRIPTOR. This lets asInterface return it directly to callers
    // in the same process, with no Proxy and no Parcel copying.
    attachInterface(this, DESCRIPTOR);
  }

  public static ISuperDeviceLink asInterface(IBinder binder)
  {
    // A null binder yields null rather than a Proxy, so callers must check the result before
    // calling through it.
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
    // An object in the same process is returned as is; any other binder is wrapped in a proxy.
    if ((localInterface != null) && ((localInterface instanceof ISuperDeviceLink)))
      return (ISuperDeviceLink)localInterface;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    // The Stub is its own binder; Proxy.asBinder returns the remote binder instead.
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Each case checks the token, then reads arguments in exactly the order the matching Proxy
    // method wrote them. It then calls the method and writes writeNoException before any result.
    // Parcels carry no field names, so reading one item out of place shifts every later read in
    // that case.
    switch (code)
    {
    case TRANSACTION_GetDeviceAliasList:
    {
      data.enforceInterface(DESCRIPTOR);
      // No arguments follow the token. writeList tags each element with its type, so Proxy's
      // readArrayList can rebuild both Strings and Parcelables.
      List result = GetDeviceAliasList();
      // The header goes before the result because Proxy calls readException first and only then
      // reads the value.
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    case TRANSACTION_GetDeviceAliasListByService:
    {
      data.enforceInterface(DESCRIPTOR);
      // A null serviceId written by the Proxy is read back as null and passed on unchanged.
      String serviceId = data.readString();
      List result = GetDeviceAliasListByService(serviceId);
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    // Same layout as GetDeviceAliasList: token only, with the list in the reply.
    case TRANSACTION_GetDeviceIdList:
    {
      data.enforceInterface(DESCRIPTOR);
      List result = GetDeviceIdList();
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    // Same layout as GetDeviceAliasListByService: one string in, one list out.
    case TRANSACTION_GetDeviceIdListByService:
    {
      data.enforceInterface(DESCRIPTOR);
      String serviceId = data.readString();
      List result = GetDeviceIdListByService(serviceId);
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    case TRANSACTION_GetDeviceInfoById:
    {
      data.enforceInterface(DESCRIPTOR);
      String dstDeviceId = data.readString();
      SFDeviceInfo result = GetDeviceInfoById(dstDeviceId);
      reply.writeNoException();
      // A null result is encoded as a single 0 int. Otherwise the reply holds 1 followed by the
      // SFDeviceInfo fields, which is what the marker check in Proxy.GetDeviceInfoById expects.
      if (result != null)
      {
        reply.writeInt(1);
        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being written as a
        // return value; a Parcelable may act on that flag.
        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
        reply.writeInt(0);
      return true;
    }
    case TRANSACTION_GetDeviceInfoList:
    {
      data.enforceInterface(DESCRIPTOR);
      // Elements must be types writeList can marshal. A value it cannot handle makes writeList
      // throw after writeNoException is already in the reply.
      List result = GetDeviceInfoList();
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    case TRANSACTION_GetDeviceIpById:
    {
      data.enforceInterface(DESCRIPTOR);
      String dstDeviceId = data.readString();
      // The string result is written as is, and null is allowed.
      String result = GetDeviceIpById(dstDeviceId);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_GetDevicePortById:
    {
      data.enforceInterface(DESCRIPTOR);
      String dstDeviceId = data.readString();
      // The result goes over the wire as a String, not an int, with the same null handling as
      // GetDeviceIpById.
      String result = GetDevicePortById(dstDeviceId);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_GetInitialDeviceInfoList:
    {
      data.enforceInterface(DESCRIPTOR);
      // Token only; the same list encoding as the other list getters.
      List result = GetInitialDeviceInfoList();
      reply.writeNoException();
      reply.writeList(result);
      return true;
    }
    case TRANSACTION_authorizePcAccess:
    {
      data.enforceInterface(DESCRIPTOR);
      // A String then an int, the order Proxy.authorizePcAccess writes them.
      String pcUid = data.readString();
      int ttl = data.readInt();
      String result = authorizePcAccess(pcUid, ttl);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_broadcastMessage:
    {
      data.enforceInterface(DESCRIPTOR);
      // Layout: appId, msg, forceMask; the int result follows writeNoException.
      String appId = data.readString();
      String msg = data.readString();
      int forceMask = data.readInt();
      int result = broadcastMessage(appId, msg, forceMask);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_broadcastMessageEx:
    {
      data.enforceInterface(DESCRIPTOR);
      String appId = data.readString();
      // This case differs from broadcastMessage only by serviceId, which is read second. Reading
      // it in any other position would shift msg and forceMask.
      String serviceId = data.readString();
      String msg = data.readString();
      int forceMask = data.readInt();
      int result = broadcastMessageEx(appId, serviceId, msg, forceMask);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_cancelAuthorizedPc:
    {
      data.enforceInterface(DESCRIPTOR);
      // One string in and one string out; null passes through both ways.
      String pcUid = data.readString();
      String result = cancelAuthorizedPc(pcUid);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_changeAppsLimitation:
    {
      data.enforceInterface(DESCRIPTOR);
      String appId = data.readString();
      int limit = data.readInt();
      // The int is read after limit; any nonzero value counts as true.
      boolean more_restriction = (data.readInt() != 0);
      changeAppsLimitation(appId, limit, more_restriction);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_clrAppsLimitation:
    {
      data.enforceInterface(DESCRIPTOR);
      String appId = data.readString();
      int limit = data.readInt();
      // A void method writes only the exception header, and the Proxy reads nothing after
      // readException.
      clrAppsLimitation(appId, limit);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_disable3GNetDiscover:
    {
      data.enforceInterface(DESCRIPTOR);
      // No arguments; the int result is returned to the caller unchanged.
      int result = disable3GNetDiscover();
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_enable3GNetDiscover:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same shape as disable3GNetDiscover: token only, int result.
      int result = enable3GNetDiscover();
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_get3GNetDiscoverStatus:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same shape as the two cases above, under its own code.
      int result = get3GNetDiscoverStatus();
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_getAccessToken:
    {
      data.enforceInterface(DESCRIPTOR);
      String uid = data.readString();
      // uid is read before token, matching Proxy.getAccessToken.
      String token = data.readString();
      String result = getAccessToken(uid, token);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_getAccount:
    {
      data.enforceInterface(DESCRIPTOR);
      // Token only, with the String result in the reply.
      String result = getAccount();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_getSelfDeviceId:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same layout as getAccount under its own code.
      String result = getSelfDeviceId();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_getVerifyCode:
    {
      data.enforceInterface(DESCRIPTOR);
      // A single string argument and a string result.
      String accessToken = data.readString();
      String result = getVerifyCode(accessToken);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_login:
    {
      data.enforceInterface(DESCRIPTOR);
      String id = data.readString();
      String token = data.readString();
      // The reply holds only the exception header, because login returns nothing.
      login(id, token);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_push:
    {
      data.enforceInterface(DESCRIPTOR);
      // Six strings in the fixed order fromDeviceId, toDeviceId, appId, requestId, serviceName,
      // content. request and response use the same layout, so only the transaction code tells the
      // three apart.
      String fromDeviceId = data.readString();
      String toDeviceId = data.readString();
      String appId = data.readString();
      String requestId = data.readString();
      String serviceName = data.readString();
      String content = data.readString();
      int result = push(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_queryAuthorizedPc:
    {
      data.enforceInterface(DESCRIPTOR);
      // Token only, with a String result.
      String result = queryAuthorizedPc();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_refusePcAccess:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same shape as cancelAuthorizedPc: pcUid in, String out.
      String pcUid = data.readString();
      String result = refusePcAccess(pcUid);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_register3GCtrlListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // readStrongBinder gives the binder the Proxy wrote, or null. asInterface then wraps it into
      // an ISF3GCtrlListener for the implementation.
      ISF3GCtrlListener callback = ISF3GCtrlListener.Stub.asInterface(data.readStrongBinder());
      register3GCtrlListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_registerClient:
    {
      data.enforceInterface(DESCRIPTOR);
      String type = data.readString();
      // asInterface gives null for a null binder, or the listener object itself when it is in this
      // process. For any other binder it gives a new Proxy, so the implementation may receive any
      // of the three.
      ISFGeneralResponseListener callback = ISFGeneralResponseListener.Stub.asInterface(data.readStrongBinder());
      int result = registerClient(type, callback);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_registerCupClient:
    {
      data.enforceInterface(DESCRIPTOR);
      String clientName = data.readString();
      // Same layout as registerClient: one string, then the callback binder; only the code
      // differs.
      ISFGeneralResponseListener callback = ISFGeneralResponseListener.Stub.asInterface(data.readStrongBinder());
      int result = registerCupClient(clientName, callback);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_registerDeviceListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // The callback binder is the only argument after the token.
      ISFDeviceListener callback = ISFDeviceListener.Stub.asInterface(data.readStrongBinder());
      registerDeviceListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_registerMessageListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same single-binder layout as registerDeviceListener.
      ISFMessageListener callback = ISFMessageListener.Stub.asInterface(data.readStrongBinder());
      registerMessageListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_registerService:
    {
      data.enforceInterface(DESCRIPTOR);
      String serviceName = data.readString();
      String serviceType = data.readString();
      String serviceId = data.readString();
      // isSecure is read as an int before the callback binder, mirroring Proxy.registerService.
      boolean isSecure = (data.readInt() != 0);
      ISFGeneralRequestListener callback = ISFGeneralRequestListener.Stub.asInterface(data.readStrongBinder());
      int result = registerService(serviceName, serviceType, serviceId, isSecure, callback);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_registerServiceWithPort:
    {
      data.enforceInterface(DESCRIPTOR);
      String serviceName = data.readString();
      String serviceType = data.readString();
      String serviceId = data.readString();
      boolean isSecure = (data.readInt() != 0);
      ISFGeneralRequestListener callback = ISFGeneralRequestListener.Stub.asInterface(data.readStrongBinder());
      // The two ports follow the callback binder, in this order. This must match
      // Proxy.registerServiceWithPort, which writes the binder between the boolean and the ports.
      int dataPort = data.readInt();
      int commandPort = data.readInt();
      int result = registerServiceWithPort(serviceName, serviceType, serviceId, isSecure, callback, dataPort, commandPort);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_registerXmppListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same single-binder layout as the other listener registrations.
      ISFXmppListener callback = ISFXmppListener.Stub.asInterface(data.readStrongBinder());
      registerXmppListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_request:
    {
      data.enforceInterface(DESCRIPTOR);
      String fromDeviceId = data.readString();
      String toDeviceId = data.readString();
      String appId = data.readString();
      String requestId = data.readString();
      String serviceName = data.readString();
      String content = data.readString();
      // Same six-string layout as push, with an int result.
      int result = request(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_response:
    {
      data.enforceInterface(DESCRIPTOR);
      String fromDeviceId = data.readString();
      String toDeviceId = data.readString();
      String appId = data.readString();
      String requestId = data.readString();
      String serviceName = data.readString();
      String content = data.readString();
      // Same six-string layout as push and request; only the code selects this method.
      int result = response(fromDeviceId, toDeviceId, appId, requestId, serviceName, content);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_sendMessage:
    {
      data.enforceInterface(DESCRIPTOR);
      String deviceId = data.readString();
      String appId = data.readString();
      String msg = data.readString();
      // deviceId, appId and msg come first, then the forceMask int.
      int forceMask = data.readInt();
      int result = sendMessage(deviceId, appId, msg, forceMask);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_sendMessageEx:
    {
      data.enforceInterface(DESCRIPTOR);
      String deviceId = data.readString();
      String appId = data.readString();
      // serviceName sits third, between appId and msg, which sendMessage does not have.
      String serviceName = data.readString();
      String msg = data.readString();
      int forceMask = data.readInt();
      int result = sendMessageEx(deviceId, appId, serviceName, msg, forceMask);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_sendWakeupMessage:
    {
      data.enforceInterface(DESCRIPTOR);
      String appId = data.readString();
      String serviceName = data.readString();
      String deviceId = data.readString();
      String toUid = data.readString();
      String msg = data.readString();
      // The order here starts with appId, not deviceId: appId, serviceName, deviceId, toUid, msg.
      int result = sendWakeupMessage(appId, serviceName, deviceId, toUid, msg);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_setAppsLimitation:
    {
      data.enforceInterface(DESCRIPTOR);
      String appId = data.readString();
      int limit = data.readInt();
      // Same argument layout as clrAppsLimitation; only the transaction code decides which of the
      // two runs.
      setAppsLimitation(appId, limit);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_syncRequest:
    {
      data.enforceInterface(DESCRIPTOR);
      String fromDeviceId = data.readString();
      String toDeviceId = data.readString();
      String appId = data.readString();
      String requestId = data.readString();
      String serviceName = data.readString();
      String content = data.readString();
      // timeout is read last, after the six strings. The reply carries a String rather than the
      // int that request returns.
      int timeout = data.readInt();
      String result = syncRequest(fromDeviceId, toDeviceId, appId, requestId, serviceName, content, timeout);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case TRANSACTION_unregister3GCtrlListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // The binder is read the same way as in register3GCtrlListener.
      ISF3GCtrlListener callback = ISF3GCtrlListener.Stub.asInterface(data.readStrongBinder());
      unregister3GCtrlListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_unregisterCupClient:
    {
      data.enforceInterface(DESCRIPTOR);
      String clientName = data.readString();
      // Only the client name is read; no callback binder comes with this call.
      int result = unregisterCupClient(clientName);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_unregisterDeviceListener:
    {
      data.enforceInterface(DESCRIPTOR);
      // Same single-binder layout as registerDeviceListener.
      ISFDeviceListener callback = ISFDeviceListener.Stub.asInterface(data.readStrongBinder());
      unregisterDeviceListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_unregisterMessageListener:
    {
      data.enforceInterface(DESCRIPTOR);
      ISFMessageListener callback = ISFMessageListener.Stub.asInterface(data.readStrongBinder());
      // Same single-binder layout as registerMessageListener.
      unregisterMessageListener(callback);
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_unregisterService:
    {
      data.enforceInterface(DESCRIPTOR);
      String serviceName = data.readString();
      // One string in, int result out.
      int result = unregisterService(serviceName);
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    case TRANSACTION_unregisterXmppListener:
    {
      data.enforceInterface(DESCRIPTOR);
      ISFXmppListener callback = ISFXmppListener.Stub.asInterface(data.readStrongBinder());
      // Same single-binder layout as registerXmppListener.
      unregisterXmppListener(callback);
      reply.writeNoException();
      return true;
    }
    // interface descriptor query
    case INTERFACE_TRANSACTION:
      // Answers with DESCRIPTOR so a peer holding only the binder can learn which interface it
      // implements.
      reply.writeString(DESCRIPTOR);
      return true;
    }
    // Codes not handled above go to Binder.onTransact, which serves the system's own codes and
    // returns false for any other.
    return super.onTransact(code, data, reply, flags);
  }

/**
 * Client side of a remote ISuperDeviceLink. Every call blocks until the remote side returns.
 */
private static class Proxy
  implements ISuperDeviceLink
{
  /**
   * The binder that every method sends through; it is set once in the constructor.
   */
  private IBinder mRemote;

  Proxy(IBinder remote)
  {
    // asInterface creates a new Proxy on each call, so two lookups of the same remote binder give
    // distinct Proxy objects that share this binder.
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    // Returns the remote binder, so passing this Proxy into another call sends the service's
    // binder, not the wrapper.
    return this.mRemote;
  }

  public List GetDeviceAliasList()
    throws RemoteException
  {
    // Every Proxy method takes two Parcels from the pool and returns them in finally, even when
    // transact or readException throws. A Parcel must not be touched after recycle.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceAliasList, data, reply, 0);
      // readException rethrows an exception that the other side recorded in the reply header,
      // before any result is read.
      reply.readException();
      // The Proxy class's loader is passed so Parcelable elements, such as SFDeviceInfo, can be
      // resolved when the list is rebuilt.
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      // reply is recycled before data, and both are released whatever the outcome of the call.
      reply.recycle();
      data.recycle();
    }
  }

  public List GetDeviceAliasListByService(String serviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // The single string argument follows the token, where onTransact reads it.
      data.writeString(serviceId);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceAliasListByService, data, reply, 0);
      reply.readException();
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public List GetDeviceIdList()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceIdList, data, reply, 0);
      reply.readException();
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public List GetDeviceIdListByService(String serviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(serviceId);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceIdListByService, data, reply, 0);
      reply.readException();
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public SFDeviceInfo GetDeviceInfoById(String dstDeviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(dstDeviceId);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceInfoById, data, reply, 0);
      reply.readException();
      // Reads the 1/0 marker the Stub wrote. 0 gives null; otherwise SFDeviceInfo.CREATOR rebuilds
      // the object from the rest of the reply.
      return ((reply.readInt() != 0) ? (SFDeviceInfo)SFDeviceInfo.CREATOR.createFromParcel(reply) : null);
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public List GetDeviceInfoList()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceInfoList, data, reply, 0);
      reply.readException();
      // Same list decoding as GetDeviceAliasList, with the same class loader.
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String GetDeviceIpById(String dstDeviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(dstDeviceId);
      this.mRemote.transact(Stub.TRANSACTION_GetDeviceIpById, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String GetDevicePortById(String dstDeviceId)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(dstDeviceId);
      this.mRemote.transact(Stub.TRANSACTION_GetDevicePortById, data, reply, 0);
      reply.readException();
      // The result is read as a String, matching writeString in the case for this code.
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public List GetInitialDeviceInfoList()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_GetInitialDeviceInfoList, data, reply, 0);
      reply.readException();
      return reply.readArrayList(getClass().getClassLoader());
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String authorizePcAccess(String pcUid, int ttl)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(pcUid);
      // ttl follows pcUid, the order onTransact reads them.
      data.writeInt(ttl);
      this.mRemote.transact(Stub.TRANSACTION_authorizePcAccess, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int broadcastMessage(String appId, String msg, int forceMask)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      data.writeString(msg);
      // forceMask goes last, after the two strings.
      data.writeInt(forceMask);
      this.mRemote.transact(Stub.TRANSACTION_broadcastMessage, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int broadcastMessageEx(String appId, String serviceId, String msg, int forceMask)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      data.writeString(serviceId);
      data.writeString(msg);
      // The four arguments are written in the order appId, serviceId, msg, forceMask.
      data.writeInt(forceMask);
      this.mRemote.transact(Stub.TRANSACTION_broadcastMessageEx, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String cancelAuthorizedPc(String pcUid)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(pcUid);
      this.mRemote.transact(Stub.TRANSACTION_cancelAuthorizedPc, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void changeAppsLimitation(String appId, int limit, boolean more_restriction)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      data.writeInt(limit);
      // Encodes the boolean as 1 or 0 for the int that onTransact reads.
      data.writeInt(more_restriction ? 1 : 0);
      this.mRemote.transact(Stub.TRANSACTION_changeAppsLimitation, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void clrAppsLimitation(String appId, int limit)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      data.writeInt(limit);
      this.mRemote.transact(Stub.TRANSACTION_clrAppsLimitation, data, reply, 0);
      // Nothing is read after readException, because the method is void.
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int disable3GNetDiscover()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_disable3GNetDiscover, data, reply, 0);
      reply.readException();
      // The int result is read only after readException has confirmed no error was reported.
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int enable3GNetDiscover()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_enable3GNetDiscover, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int get3GNetDiscoverStatus()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_get3GNetDiscoverStatus, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getAccessToken(String uid, String token)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(uid);
      // token is written after uid, the order the Stub reads them.
      data.writeString(token);
      this.mRemote.transact(Stub.TRANSACTION_getAccessToken, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getAccount()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_getAccount, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getSelfDeviceId()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_getSelfDeviceId, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getVerifyCode(String accessToken)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(accessToken);
      this.mRemote.transact(Stub.TRANSACTION_getVerifyCode, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void login(String id, String token)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(id);
      data.writeString(token);
      // A void call still waits for the reply, so an exception thrown by the implementation
      // reaches this caller through readException.
      this.mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int push(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(fromDeviceId);
      data.writeString(toDeviceId);
      data.writeString(appId);
      data.writeString(requestId);
      data.writeString(serviceName);
      // content is the sixth and last string; the int result comes back after the exception
      // header.
      data.writeString(content);
      this.mRemote.transact(Stub.TRANSACTION_push, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String queryAuthorizedPc()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.mRemote.transact(Stub.TRANSACTION_queryAuthorizedPc, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String refusePcAccess(String pcUid)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(pcUid);
      this.mRemote.transact(Stub.TRANSACTION_refusePcAccess, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void register3GCtrlListener(ISF3GCtrlListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // A null callback is sent as a null binder. Otherwise the callback's asBinder() is sent, so
      // the service receives a binder it can call back through.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_register3GCtrlListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int registerClient(String type, ISFGeneralResponseListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(type);
      // For an ISFGeneralResponseListener.Stub this binder is the Stub itself, so onProgress calls
      // from the service are delivered to that object.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerClient, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int registerCupClient(String clientName, ISFGeneralResponseListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(clientName);
      // Same encoding as registerClient: the name first, then the binder.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerCupClient, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerDeviceListener(ISFDeviceListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerDeviceListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerMessageListener(ISFMessageListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerMessageListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int registerService(String serviceName, String serviceType, String serviceId, boolean isSecure, ISFGeneralRequestListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(serviceName);
      data.writeString(serviceType);
      data.writeString(serviceId);
      // isSecure goes before the callback binder, the position in which onTransact reads it.
      data.writeInt(isSecure ? 1 : 0);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerService, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int registerServiceWithPort(String serviceName, String serviceType, String serviceId, boolean isSecure, ISFGeneralRequestListener callback, int dataPort, int commandPort)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(serviceName);
      data.writeString(serviceType);
      data.writeString(serviceId);
      data.writeInt(isSecure ? 1 : 0);
      // The callback binder sits between isSecure and the two ports. Moving it would make
      // onTransact read the ports from the wrong slots.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      data.writeInt(dataPort);
      data.writeInt(commandPort);
      this.mRemote.transact(Stub.TRANSACTION_registerServiceWithPort, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerXmppListener(ISFXmppListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_registerXmppListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int request(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(fromDeviceId);
      data.writeString(toDeviceId);
      data.writeString(appId);
      data.writeString(requestId);
      data.writeString(serviceName);
      data.writeString(content);
      // Same six-string layout as push; only the transaction code differs.
      this.mRemote.transact(Stub.TRANSACTION_request, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int response(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(fromDeviceId);
      data.writeString(toDeviceId);
      data.writeString(appId);
      data.writeString(requestId);
      data.writeString(serviceName);
      data.writeString(content);
      this.mRemote.transact(Stub.TRANSACTION_response, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int sendMessage(String deviceId, String appId, String msg, int forceMask)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(deviceId);
      data.writeString(appId);
      data.writeString(msg);
      // forceMask is written after the three strings.
      data.writeInt(forceMask);
      this.mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int sendMessageEx(String deviceId, String appId, String serviceName, String msg, int forceMask)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(deviceId);
      data.writeString(appId);
      data.writeString(serviceName);
      data.writeString(msg);
      // serviceName is written third, between appId and msg.
      data.writeInt(forceMask);
      this.mRemote.transact(Stub.TRANSACTION_sendMessageEx, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int sendWakeupMessage(String appId, String serviceName, String deviceId, String toUid, String msg)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      data.writeString(serviceName);
      data.writeString(deviceId);
      // toUid is fourth, after deviceId, matching the onTransact case for sendWakeupMessage.
      data.writeString(toUid);
      data.writeString(msg);
      this.mRemote.transact(Stub.TRANSACTION_sendWakeupMessage, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void setAppsLimitation(String appId, int limit)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(appId);
      // limit follows appId, the same layout as clrAppsLimitation.
      data.writeInt(limit);
      this.mRemote.transact(Stub.TRANSACTION_setAppsLimitation, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String syncRequest(String fromDeviceId, String toDeviceId, String appId, String requestId, String serviceName, String content, int timeout)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(fromDeviceId);
      data.writeString(toDeviceId);
      data.writeString(appId);
      data.writeString(requestId);
      data.writeString(serviceName);
      data.writeString(content);
      // timeout is written last and only forwarded. This Proxy waits inside transact for as long
      // as the service takes to reply.
      data.writeInt(timeout);
      this.mRemote.transact(Stub.TRANSACTION_syncRequest, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void unregister3GCtrlListener(ISF3GCtrlListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Written the same way as in register3GCtrlListener, so the service receives the listener's
      // binder in the same form for both calls.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_unregister3GCtrlListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int unregisterCupClient(String clientName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Only the name is sent; no listener binder goes with it.
      data.writeString(clientName);
      this.mRemote.transact(Stub.TRANSACTION_unregisterCupClient, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void unregisterDeviceListener(ISFDeviceListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Written the same way as in registerDeviceListener, null included.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_unregisterDeviceListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void unregisterMessageListener(ISFMessageListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Written the same way as in registerMessageListener, null included.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_unregisterMessageListener, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int unregisterService(String serviceName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(serviceName);
      this.mRemote.transact(Stub.TRANSACTION_unregisterService, data, reply, 0);
      reply.readException();
      // The int result is read after the exception header, matching writeInt in the Stub case.
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void unregisterXmppListener(ISFXmppListener callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      // Written the same way as in registerXmppListener, so the service receives the listener's
      // binder in the same form for both calls.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(Stub.TRANSACTION_unregisterXmppListener, data, reply, 0);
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
