/*
 * Exposes a service, described by the name, id, status and type given, that forwards incoming chat
 * messages and requests to a request listener. The constructor fills the inherited SrvInfo and
 * sets m_pIsExport to true. Both handlers cut the sender and receiver addresses down to the text
 * after the last '@' and call onRequestSendTo with them, the client name and the payload: the chat
 * body or the first request argument. The service-name check only changes what is logged. response
 * and request return 0 without doing anything.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

public class SFGeneralService extends SFBaseService
{
	private static final String TAG = "superdevicelink1";
     public SFGeneralService(String servicename,String serviceId,String status,String serviceType,ISFGeneralRequestListener listener)
     {
    	 this.SrvInfo.setServiceName(servicename);
    	 this.SrvInfo.setServiceId(serviceId);
    	 this.SrvInfo.setStatus(status);
    	 this.SrvInfo.setServiceType(serviceType);
    	 // listener is an inherited field; both handlers call it without a null check, so it must
    	 // be set here.
    	 this.listener = listener;
    	 m_pIsExport = true;
     }
     
     //implement abstract functions
	@Override
	public String getName()
	{
		// Returns null rather than the name stored in SrvInfo.
		return null;
	}

	@Override
	public int onRecvMessage(SFChatMsg m_sfchatMsg)
	{
		String from = m_sfchatMsg.m_from;
		if(from.contains("@")){
			int i = from.lastIndexOf("@");
			from = from.substring(i+1, from.length());				
		}
		String to = m_sfchatMsg.m_to;
		if(to.contains("@")){
			int i = to.lastIndexOf("@");
			to = to.substring(i+1, to.length());
		}		
		//if p2pproxy call onRequest
		try {
			// Both branches make the identical listener call; only the debug log differs.
			if(m_sfchatMsg.m_pServiceName.equalsIgnoreCase("P2PPROXY")){
				Log.d(TAG, "onRecvMessage before~~~~~~~~~~ onRecvMessage has been dispatched! ");
				listener.onRequestSendTo(from, to,m_sfchatMsg.m_pClientName,m_sfchatMsg.m_body);
				Log.d(TAG, "onRecvMessage after~~~~~~~~~~ onRecvMessage has been dispatched!");
			}else {
				Log.d(TAG, "general onRequest but cup, thirdparty service "+m_sfchatMsg.m_pServiceName+" raise now... ");
				listener.onRequestSendTo(from, to,m_sfchatMsg.m_pClientName,m_sfchatMsg.m_body);
			}
		} catch (RemoteException e) {
			// A failed cross-process call is only printed and the method still returns 0.
			e.printStackTrace();
		}	
		return 0;
	}

	@Override
	public int onRequest(SFReqMsg m_sfreqMsg)
	{
		String from = m_sfreqMsg.m_from;
		if(from.contains("@")){
			int i = from.lastIndexOf("@");
			from = from.substring(i+1, from.length());				
		}
		String to = m_sfreqMsg.m_to;
		if(to.contains("@")){
			int i = to.lastIndexOf("@");
			to = to.substring(i+1, to.length());
		}		
		try {
			// As in onRecvMessage, "cup" and any other service name reach the listener the same
			// way.
			if(m_sfreqMsg.m_pServiceName.equalsIgnoreCase("cup")){
				Log.d(TAG, "onRequest before~~~~~~~~~~ onRequestSendTo has been dispatched! ");
				listener.onRequestSendTo(from, to,m_sfreqMsg.m_pClientName,m_sfreqMsg.getArg(0));
				Log.d(TAG, "onRequest after~~~~~~~~~~ onRequestSendTo has been dispatched!");
			}else {
				Log.d(TAG, "general onRequest but cup, thirdparty service "+m_sfreqMsg.m_pServiceName+" raise now... ");
				listener.onRequestSendTo(from, to,m_sfreqMsg.m_pClientName,m_sfreqMsg.getArg(0));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
		return 0;
	}
	
	@Override
	public int response(SFRespMsg m_sfrespMsg)
	{
		return 0;
	}

	@Override
	public int request(SFReqMsg cmd)
	{
		return 0;
	}
	
}
