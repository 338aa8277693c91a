/*
 * Answers requests to the service registered as "LSF-link" with a reply that echoes the request's
 * action inside a JSON object of fixed field values. onRequest trims both addresses to the text
 * after the last '@', parses the first request argument, builds a response through
 * coreService.buildMessage and sends it with coreService.getLinkAPI().response. Chat messages,
 * outgoing requests and responses are not handled and return 0.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFLSFService extends SFBaseService
{	
	private static final String CLS = "SFLSFService";
	private static final String TAG = "superdevicelink1";
	
	private LogUtils mLog = LogUtils.getLogUtils();
	
	private SuperDeviceLinkService coreService;	

	public SFLSFService(SuperDeviceLinkService coreService)
	{
		this.SrvInfo.setServiceName("LSF-link");
		this.SrvInfo.setServiceId("LSF-link");
		this.SrvInfo.setStatus(null);		
	    // These SrvInfo values later fill the service fields of every reply built in onRequest.
	    this.SrvInfo.setServiceType("internal");
		
		this.coreService = coreService;
		m_pIsExport = true;
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public int onRecvMessage(SFChatMsg m_sfchatMsg)
	{
		//TODO: deal with one key reg or login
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
			// Logs under a different tag from TAG.
			mLog.printAndSave("superdevicelink", "LSF-link deal with one key register / login");
			String stat = m_sfreqMsg.getArg(0);
			JSONTokener json = new JSONTokener(stat);
			JSONObject jobj = null;

			// The argument must be JSON text starting with an object; otherwise a JSONException is
			// printed and no reply is sent.
			jobj = new JSONObject(json);
			// A missing action becomes "" and is echoed back as "".
			String reg = jobj.optString("action");
			String param = getLSFParameters(reg);				

			SFRespMsg m_sfrespMsg = new SFRespMsg();  
			// from and to are passed on in the order they arrived, together with the constructor's
			// service id, type and name.
			coreService.buildMessage(m_sfrespMsg, from, to, SrvInfo.getServiceId(), 
					SrvInfo.getServiceType(), SrvInfo.getServiceName(), param);
			
			mLog.printAndSave(TAG, "SFLSFServiceResponse" + " oneKeyReg" + " from:  " + m_sfrespMsg.m_from + " to:  " + m_sfrespMsg.m_to +
				" Channel: " + m_sfreqMsg.msgType);
			coreService.getLinkAPI().response(m_sfrespMsg);
		} catch (JSONException e)
		{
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
		//no need send any request now
		return 0;
	}
	
	/**
	 * Builds a JSON object holding the given action and seven fixed string fields and returns it
	 * as text, or null if building it throws.
	 */
	private String getLSFParameters(String action)
	{
		String param = null;
		JSONObject parameters = new JSONObject();
		try
		{
			parameters.put("action", action);
			parameters.put("tgt", "12345");
			parameters.put("tgt_name", "tgt_name");
			parameters.put("user_id", "12345");
			parameters.put("user_name", "user_name");
			parameters.put("ttl", "1000");
			parameters.put("realm", "test");
			parameters.put("error_code", "0");
			param = parameters.toString(0);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}
}
