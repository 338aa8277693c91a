/*
 * Dispatches peer-to-peer transfer tasks: each incoming init message gets a fresh local task id, a
 * handler runnable stored in a shared id-to-handler map, and a slot on a fixed thread pool.
 * Terminate messages, received or sent, look that id up in the map and drop the entry. Outgoing
 * accept and terminate notices are built as JSON and handed to P2PMsgManager. All map access goes
 * through mMapLock, and the single instance comes from a lazily loaded holder class.
 */
package com.lenovo.androidp2p;

import com.lenovo.androidp2p.handler.P2PBlockingHandler;
import com.lenovo.androidp2p.handler.P2PTaskRunnable;
import com.lenovo.androidp2p.handler.P2PUnBlockingHandler;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PTaskManager {
	/**
	 * Pool size; while 20 handlers are running, further tasks wait in the executor's queue.
	 */
	private final int HANDLESIZE = 20;
	/**
	 * Always false, so every handler made here is a P2PUnBlockingHandler.
	 */
	private final boolean ISBLOCKINGHANDLER = false;
	/**
	 * Keys are local task ids from Utils.getTaskID, and values are the P2PTaskRunnable for that
	 * task; guarded by mMapLock.
	 */
	private HashMap mHandlerMap;
	private ExecutorService mEService;
	private Object mMapLock;

	private static class P2PTaskManagerHolder {
		public static final P2PTaskManager mInstance = new P2PTaskManager();

		private P2PTaskManagerHolder() {
		}
	}

	P2PTaskManager() {
		mHandlerMap = new HashMap();
		mMapLock = new Object();
		mEService = Executors.newFixedThreadPool(HANDLESIZE);
	}

	public static P2PTaskManager getInstance() {
		return P2PTaskManagerHolder.mInstance;
	}

	private P2PTaskRunnable MakeP2PHandler(P2PMessage message, boolean blocking) {
		if (blocking) {
			return new P2PBlockingHandler(message);
		} else {
			return new P2PUnBlockingHandler(message);
		}
	}

	public boolean onRecvInitInfo(P2PMessage p2pMsg) {
		boolean retVal = false;
		if (!mEService.isShutdown()) {
			String localTaskId = Utils.getTaskID();
			p2pMsg.setLocalTaskSid(localTaskId);
			P2PTaskRunnable newHandler = MakeP2PHandler(p2pMsg,
					ISBLOCKINGHANDLER);
			// The handler is registered before it is submitted, so a terminate for this id can
			// find it even if the task starts at once.
			synchronized (mMapLock) {
				mHandlerMap.put(localTaskId, newHandler);
				Debug.i("put P2PDataThread.Map.size : " + mHandlerMap.size());
			}
			mEService.execute(newHandler);
			retVal = true;
		}
		return retVal;
	}

	public boolean onRecvTerminateInfo(P2PMessage p2pMsg) {
		boolean retVal = false;
		String tosid = p2pMsg.getLocalTaskSid();
		synchronized (mMapLock) {
			if (mHandlerMap.containsKey(tosid)) {
				((P2PTaskRunnable) mHandlerMap.get(tosid)).prepareClose();
				mHandlerMap.remove(tosid);
				Debug.i("onRecvTerminateInfo remove P2PDataThread.Map.size : "
						+ mHandlerMap.size());
				retVal = true;
			} else {
				Debug.i("onRecvTerminateInfo P2PDataThread.NOSUCHKEY!!!: " + tosid);
			}
		}
		return retVal;
	}

	public boolean sendAcceptInfo(final String actionCommand,
			P2PMessage messageObj) {
		return SendXmppMessage(actionCommand, messageObj);
	}

	public boolean sendTerminateInfo(String tosid,
			final String actionCommand, P2PMessage messageObj) {
		boolean retVal = false;
		synchronized (mMapLock) {
			if (mHandlerMap.containsKey(tosid)) {
				mHandlerMap.remove(tosid);
				Debug.i("sendTerminateInfo remove P2PDataThread.Map.size : "
						+ mHandlerMap.size());
				// The message is sent while the lock is held, and only when the id was registered;
				// otherwise nothing is sent and false comes back.
				retVal = SendXmppMessage(actionCommand, messageObj);
			} else {
				Debug.i("sendTerminateInfo P2PDataThread.NOSUCHKEY!!!: " + tosid);
			}
		}
		return retVal;
	}

	private static boolean SendXmppMessage(final String sendtype,
			P2PMessage messageObj) {
		JSONObject jObject = new JSONObject();
		try {
			// Only "accept" and "terminate" fill the object; any other type sends an empty JSON
			// object and still returns true.
			if ("accept".equals(sendtype)) {
				jObject.put("action", "accept");
				jObject.put("fromsid", messageObj.getLocalTaskSid());
				jObject.put("tosid", messageObj.getRemoteTaskSid());
			} else if ("terminate".equals(sendtype)) {
				jObject.put("action", "terminate");
				jObject.put("errnum", messageObj.getErrnum());
				jObject.put("reason", messageObj.getReason());
				jObject.put("tosid", messageObj.getRemoteTaskSid());
			}
		} catch (JSONException e1) {
			Debug.e("SendXmppMessage02 meet error : \"" + e1.getLocalizedMessage()
							+ "\"");
			return false;
		}
		P2PMsgManager.sendMessage(messageObj, jObject.toString());
		return true;
	}
}
