package com.lenovo.androidp2p.handler;

import com.lenovo.androidp2p.AddServerLock;
import com.lenovo.androidp2p.P2PMessage;
import com.lenovo.androidp2p.P2PMsgManager;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalRequestServer implements Runnable {

	private ServerSocketChannel mSocketServer;
	private Selector mSelector;
	private int mTargetPort;

	private String mRemoteDeviceID;
	private AtomicBoolean mRunning;
	private InetSocketAddress mLocalAddr;
	private LocalTasksManager mLocalTasksManager = null;

	private static final int SELECTOR_TIMEOUT = 1000;
	private AddServerLock mLock = null;

	public LocalRequestServer(int localPort, int targetPort, AddServerLock lock) {
		mTargetPort = targetPort;
		mLocalTasksManager = new LocalTasksManager();
		mRunning = new AtomicBoolean(false);
		// Bound to the loopback address, so only connections from this device are accepted.
		mLocalAddr = new InetSocketAddress("127.0.0.1", localPort);
		mLock = lock;
	}

	/**
	 * Send xmpp message here.
	 */
	public static boolean SendXmppMessage(String actionType, P2PMessage msg) {
		if (actionType == null || msg == null)
			return false;

		// "init" and "terminate" fill the object; any other non-null action sends an empty object
		// {}. Returns false only for null arguments or a JSONException.
		JSONObject jsnObj = new JSONObject();
		try {
			if ("init".equals(actionType)) {
				jsnObj.put("action", "init");
				jsnObj.put("relayIp", msg.getRelayIP());
				jsnObj.put("relayPort", msg.getRelayPort());
				jsnObj.put("fromsid", msg.getLocalTaskSid());
				jsnObj.put("relayToken", msg.getRelayToken());
				jsnObj.put("targetPort", msg.getTargetPort());

			} else if ("terminate".equals(actionType)) {
				jsnObj.put("action", "terminate");
				jsnObj.put("errnum", msg.getErrnum());
				jsnObj.put("reason", msg.getReason());
				jsnObj.put("tosid", msg.getRemoteTaskSid());
				jsnObj.put("targetPort", msg.getTargetPort());
				
			}
		} catch (JSONException e) {
			return false;
		}

		P2PMsgManager.sendMessage(msg, jsnObj.toString());
		return true;
	}

	public void acceptWorking(String taskId) {
		// An unknown or already removed task ID is ignored.
		LocalRequestHandler handler = mLocalTasksManager.getTask(taskId);
		if (handler != null) {
			handler.acceptWorking();
		}
	}

	public LocalTasksManager getLocalTasksManager() {
		return mLocalTasksManager;
	}

	public String getRemoteDeviceID() {
		return mRemoteDeviceID;
	}

	/**
	 * Shares the server monitor with the accept block and stopRunning; after stopRunning the
	 * manager is null and this does nothing.
	 */
	public synchronized void removeTask(String key) {
		if (mLocalTasksManager != null) {
			mLocalTasksManager.removeTask(key);
		}
	}

	@Override
	public void run() {
		mRunning.set(true);
		try {
			mSelector = Selector.open();
			mSocketServer = ServerSocketChannel.open();
			mSocketServer.socket().bind(mLocalAddr);
			mSocketServer.configureBlocking(false);
			mSocketServer.register(mSelector, SelectionKey.OP_ACCEPT);
			// ret is written before the finally block notifies, so a woken waiter reads the final
			// result.
			mLock.ret = true;
		} catch (IOException e) {
			Debug.i("LocalRequestServer(" + mLocalAddr.getPort()
					+ ") init faile ....");
			mLock.ret = false;
			try {
				if (mSocketServer != null)
					mSocketServer.close();
				if (mSelector != null)
					mSelector.close();
			} catch (IOException ignored) {
			}
			return;
		} finally {
			synchronized(mLock) {
				mLock.notifyAll();
			}
		}

		while (mRunning.get()) {
			try {
				// A select error is only logged; the loop goes on with whatever keys are selected.
				if (mSelector.select(SELECTOR_TIMEOUT) == 0) {
					continue;
				}
			} catch (Exception e) {
				Debug.i("LocalRequestServer meet error \""
						+ e.getMessage() + "\"");
			}
			Set<SelectionKey> keys = mSelector.selectedKeys();
			for (SelectionKey key : keys) {
				keys.remove(key);

				try {
					// Runs under the server lock with mRunning checked inside, so once stopRunning
					// returns no new handler is added.
					synchronized (this) {
						if (mRunning.get()) {
							
							// Setting up connection by given portNumber
							if (key.isAcceptable()) {
								SocketChannel scAccept = ((ServerSocketChannel) key
										.channel()).accept();
								// The handler starts at once through addTask and then waits for
								// acceptWorking.
								String taskID = Utils.getLocalRequestTaskID();
								LocalRequestHandler localTask = new LocalRequestHandler(
										taskID, scAccept, mTargetPort, this);

								if (mLocalTasksManager != null) {
									mLocalTasksManager.addTask(taskID, localTask);
								}
							}
						}
					}
				} catch (IOException e) {
					// An accept error cancels the listening key, so select reports no further
					// connections.
					key.cancel();
				}
			}
		}

		try {
			mSocketServer.socket().close();
			// the port is freed only once the selector lets the channel go
			mSelector.close();
		} catch (IOException e) {
			Debug.i("LocalRequestServer(" + mLocalAddr.getPort()
					+ ") close socket faile ....");
		}
	}

	public void setRemoteDeviceID(String id) {
		mRemoteDeviceID = id;
	}

	/**
	 * Stops every handler and drops the manager; the accept loop exits within about one
	 * SELECTOR_TIMEOUT.
	 */
	public synchronized void stopRunning() {
		mRunning.set(false);

		if (mLocalTasksManager != null) {
			mLocalTasksManager.stopAll();
			mLocalTasksManager = null;
		}
	}

	/**
	 * Every method is synchronized on the manager, so map changes and pool submissions do not
	 * interleave.
	 */
	public static class LocalTasksManager {

		private static final int THREAD_POOL_COUNT = 99999;
		private HashMap mRequestTasks = new HashMap();
		private ExecutorService mExecutorService = Executors
				.newFixedThreadPool(THREAD_POOL_COUNT);

		public synchronized void addTask(String taskID, LocalRequestHandler task) {
			// A task with the same ID is stopped and replaced before the new one runs.
			removeTask(taskID);
			mRequestTasks.put(taskID, task);
			mExecutorService.execute(task);
			Debug.d("add task : key = " + taskID);
		}

		public synchronized LocalRequestHandler getTask(String taskID) {
			return (LocalRequestHandler)mRequestTasks.get(taskID);
		}

		public synchronized boolean isExist(String taskID) {
			return mRequestTasks.containsKey(taskID);
		}

		public synchronized void removeTask(String taskID) {
			LocalRequestHandler task = (LocalRequestHandler)mRequestTasks.get(taskID);
			// Handlers already in STATE_TERMINATE are ending on their own, so only live ones are
			// told to stop.
			if (task != null && task.mState != LocalRequestHandler.WorkingState.STATE_TERMINATE) {
				task.stopWorking();
			}
			mRequestTasks.remove(taskID);
			Debug.d("task " + taskID + " removed form map...");
		}
		
		public synchronized void stopAll() {
			Set<Map.Entry<String, LocalRequestHandler>> entrys = mRequestTasks.entrySet();
			Iterator<Map.Entry<String, LocalRequestHandler>> iter = entrys.iterator();
			while(iter.hasNext()) {
				Map.Entry<String, LocalRequestHandler> e = iter.next();
				e.getValue().stopWorking();
			}
			mRequestTasks.clear();
			// shutdown takes no new handlers but lets running ones finish; handlers still waiting
			// for acceptance run until their timeout, and their later removeTask call does nothing
			// since the manager is gone.
			mExecutorService.shutdown();
		}
	}
}
