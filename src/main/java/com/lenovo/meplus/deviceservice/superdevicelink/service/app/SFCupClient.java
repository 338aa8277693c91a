/*
 * Relays cloud transfer results from the link framework to two listeners. Pushes about transfer
 * progress or deletes go up to the app's listener or the core service, and responses to init,
 * download, upload, account-info and delete requests go to the core service. Both handlers read
 * the first message argument as a JSON object and branch on its "action" field, ignoring case. One
 * TaskInfo object is reused: each push overwrites its device id and task id before handing it on.
 * request returns 0 without sending anything, and onRecvMessage only logs and returns -1.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.app;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.TaskInfoSendTo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseClient;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFCupClient extends SFBaseClient
{
	private static final String CLS = "SFCupClient ";
	private static final String TAG = "superdevicelink1";
	
	/**
	 * Compared, ignoring case, with the client name carried by each push in onPush.
	 */
	public String clientName;
	public ISFGeneralResponseListener Upperlistener;
	
	
	private LogUtils mLog = LogUtils.getLogUtils();
	
	private SuperDeviceLinkService coreListener;
	
	/**
	 * Shared across all pushes, so listeners receive the same instance each time, holding whatever
	 * ids the latest push set.
	 */
	private TaskInfoSendTo TaskInfo = new TaskInfoSendTo();
	
	public SFCupClient(Context context, String clienName,
			ISFGeneralResponseListener listener,SuperDeviceLinkService coreService)
	{
		this.clientName = clienName;
		this.Upperlistener = listener;
		this.coreListener = coreService;
		
		
		mLog.printAndSave(TAG, "Create a new cup client for APP: " + clienName);
	}	

	//implement abstract methods
	@Override
	public int request(SFReqMsg cmd)
	{
		return 0;
	}
	
	@Override
	public int onRecvMessage(SFChatMsg msg)
	{
		mLog.printAndSave(TAG, "Cup Client can't deal with such message right now, ignore");
		// -1 tells the caller this chat message was not handled.
		return -1;
	}

	@Override
	public int onPush(SFPushMsg m_sfpushMsg)
	{
		String progress;
		String status;
		String cloudpath;
		String uploadsize;
		
		// A push for another client is only logged; the method still returns 0.
		if (clientName.equalsIgnoreCase(m_sfpushMsg.m_pClientName) == false)
		{
			mLog.printAndSave(TAG, "Should never reached here~~~"
					+ "Cup pushed to wrong client : " + clientName);
		}
		else
		{
			mLog.printAndSave(TAG, "Cup pushed here: " + m_sfpushMsg.m_from);
			String device_id = m_sfpushMsg.m_from;
			//deal with device_id
			if(device_id.contains("@")){
				int i = m_sfpushMsg.m_from.lastIndexOf("@");
				device_id = m_sfpushMsg.m_from.substring(i+1, m_sfpushMsg.m_from.length());
			}
			TaskInfo.setDeviceId(device_id);
			
			// The payload is parsed as a JSON object; a JSONException from malformed text is
			// caught below and only logged, so nothing is reported upward.
			String stat = (String) m_sfpushMsg.m_args.get(0);
			JSONTokener json = new JSONTokener(stat);
			try
			{
				JSONObject jobj = (JSONObject) json.nextValue();
	
				// optString yields "" for a missing action, which matches no branch, so such a
				// push is silently ignored.
				String action = jobj.optString("action");
				if(action.equalsIgnoreCase("delete"))
				{
					String return_val = jobj.optString("return_val");
					String task_id = jobj.optString("task_id");
					
					// task_id must be a decimal number; parseLong throws NumberFormatException on
					// "" or other text, and no catch here handles it.
					TaskInfo.setTaskId(Long.parseLong(task_id));
					coreListener.onOperateFinished(TaskInfo, return_val);
				}
				else if( action.equalsIgnoreCase("download")  || action.equalsIgnoreCase("upload"))
				{
						progress = jobj.optString("file_finished");
						uploadsize = jobj.optString("file_total");
						status = jobj.optString("status");
						String task_id = jobj.optString("task_id");
						String file_path = jobj.optString("file_path");
						// On success cloudpath is file_path plus "/", e.g. "/docs" gives "/docs/";
						// on any other status cloudpath carries the status text itself.
						if (status.equals("success"))
						{
							cloudpath = file_path + "/";
							// on success the reported total is the finished size
							uploadsize = progress;
						}
						else
						{
							cloudpath = status;
						}
						
						try {
							TaskInfo.setTaskId(Long.parseLong(task_id));
							mLog.printAndSave(TAG, "SFCupClient TaskInfo : " + TaskInfo.getDeviceId() + "   " + TaskInfo.getTaskId());
							// The cross-process callback may throw RemoteException, which is only
							// printed, so a failed delivery is not retried.
							Upperlistener.onProgress(m_sfpushMsg.m_pClientName, TaskInfo, progress, uploadsize, status, cloudpath);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
				}
			} catch (JSONException e)
			{
				mLog.printAndSave(TAG, "json error in getting progress");
			}
		}
		return 0;
	}
	
	@Override
	public int onResponse(SFRespMsg m_sfrespMsg)
	{
		String action;
		String error_code;
		String error;
		String errorall;
		String spaceAvailable;
		String spaceAll;
		String totalAll;
		mLog.printAndSave(TAG, "Cup response status here: init " + m_sfrespMsg.m_from );
		JSONTokener json = new JSONTokener((String) m_sfrespMsg.m_args.get(0));
		try
		{
			JSONObject jobj = (JSONObject) json.nextValue();

			action = jobj.optString("action");
			// These three actions share one path: success hands the raw task_id to
			// onInitSendComplete, failure hands "-code:error", e.g. code 5 and error "full" give
			// "-5:full".
			if(action.equalsIgnoreCase("init_task") || action.equalsIgnoreCase("download")
					|| action.equalsIgnoreCase("upload"))
			{
				String task_id = jobj.optString("task_id");

				String returnVal = jobj.optString("return_val");

				if(returnVal.equals("success")){
					coreListener.onInitSendComplete(task_id);
				}else{
					error_code = jobj.optString("error_code");
					error = jobj.optString("error");
					mLog.printAndSave(TAG, "getMyboxUserInfo error: -"+ error_code +":"+ error );
					coreListener.onInitSendComplete("-"+error_code+":"+ error);

				}

			}else if(action.equalsIgnoreCase("cancel"))
			{
				String st = jobj.optString("status");
				mLog.printAndSave(TAG, "cancel status is : " + st);
			}
			else if(action.equalsIgnoreCase("getMyboxUserInfo"))
			{
				mLog.printAndSave(TAG, "Enter deal with getMyboxUserInfo");
				String returnVal = jobj.optString("return_val");
				if(returnVal.equals("success")){
					spaceAvailable = jobj.optString("space_valid");
					spaceAll = jobj.optString("space_total");
					// Reported as "total:available", e.g. space_total 100 and space_valid 40 give
					// "100:40".
					totalAll = spaceAll+":"+spaceAvailable;
					
					coreListener.onGetBoxInfo(totalAll);
				}else{
					error_code = jobj.optString("error_code");
					error = jobj.optString("error");
					// Unlike the init branch, this error string has no leading "-", e.g. "5:full".
					errorall = error_code+":"+error;
					mLog.printAndSave(TAG, "getMyboxUserInfo error: " + errorall);
					coreListener.onGetBoxInfo(errorall);
				}
			} else if (action.equalsIgnoreCase("delete")) {
				mLog.printAndSave(TAG, "Enter deal with delete cloud file");
				String returnVal = jobj.optString("return_val");
				if(returnVal.equals("failed")){
					error_code = jobj.optString("error_code");
					mLog.printAndSave(TAG, "delete box file error: " + error_code);
				}				
				// onDeleted receives "0" whatever return_val says; a "failed" result only adds a
				// log line.
				int state = 0;
				coreListener.onDeleted(state+"");
			} else if (action.equalsIgnoreCase("pause")) {
				mLog.printAndSave(TAG, "recieve pause response, Not implement in high level");
			} else if (action.equalsIgnoreCase("resume")) {
				mLog.printAndSave(TAG, "recieve resume response, Not implement in high level");
			} else if (action.equalsIgnoreCase("query")) {
				mLog.printAndSave(TAG, "recieve query response, Not implement in high level");
			}
		} catch (JSONException e)
		{
			mLog.printAndSave(TAG, "json error in status response pro");
			// Malformed JSON of any action is reported through onInitSendComplete with "0".
			coreListener.onInitSendComplete("0");
			e.printStackTrace();
		}
		

		return 0;
	}
}
