/*
 * Pipes bytes for one task between an accepted local socket and a relay server, which is reached
 * directly or through a proxy, on its own thread. run sends an "init" signaling message and waits
 * up to 60 seconds for acceptWorking. It then opens a selector, connects to the relay, sends the
 * bind (after a proxy handshake when a proxy is configured) and pumps data both ways through two
 * 256 KiB buffers. The loop ends when isNeedClose is set or an idle select finds a channel closed;
 * transferEnd then closes everything and removes the task.
 */
package com.lenovo.androidp2p.handler;

import com.lenovo.androidp2p.P2PBindRequest;
import com.lenovo.androidp2p.P2PInit;
import com.lenovo.androidp2p.P2PMessage;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalRequestHandler extends Thread {

	private Selector mSelector = null;
	private SocketChannel mScRelay = null;
	private SocketChannel mScLocal = null;
	private InetSocketAddress mSaRelay = null;

	/**
	 * Bytes read from the relay wait in mRlytoJtybuff until the local channel is writable, and the
	 * reverse for mJtytoRlybuff; both stay in fill mode between writes, so position is the count
	 * of pending bytes.
	 */
	private ByteBuffer mRlytoJtybuff = null;
	private ByteBuffer mJtytoRlybuff = null;

	private P2PMessage mInitMessage = null;
	private LocalRequestServer mServer;

	/**
	 * True while OP_READ is cleared on the local key because its buffer filled; the two flags
	 * below are true while that side has no OP_WRITE armed by a read, so each side is armed once
	 * per non-empty stretch.
	 */
	private boolean iBufFulRdfrJty = false;
	private boolean iBufEpyWrtoJty = true;
	private boolean iBufEpyWrtoRly = true;

	/**
	 * Set by stopWorking, by selector or I/O errors and by a rejected proxy reply; checked once
	 * per select round.
	 */
	private AtomicBoolean isNeedClose = new AtomicBoolean(false);

	private String mTaskID;
	private String mDeviceID;

	/**
	 * run waits on this monitor; isAccepted tells a real acceptance apart from the timeout or a
	 * spurious wakeup.
	 */
	private Object mWaitObj = new Object();
	private AtomicBoolean isAccepted = new AtomicBoolean(false);

	/**
	 * Read by LocalTasksManager.removeTask on another thread to decide whether to stop this
	 * handler.
	 */
	protected WorkingState mState = WorkingState.STATE_INIT;

	private static final int BUFFSIZE = 256 * 1024;
	private static final int WAIT_ACCEPT_TIMEOUT = 60000;// 60seconds
	private static final int SELECTORTIMEOUT = 60;// 60milliseconds
	/**
	 * Relay connect polling: up to 200 checks of finishConnect, 200 ms apart, about 40 seconds in
	 * all.
	 */
	private static final int TIMETOTRYCON = 200;
	private static final int MILLISECOND = 200;
	private static final String DEVICE_ID = "device_id";

	public LocalRequestHandler(String taskId, SocketChannel accepted,
			int targetPort, LocalRequestServer server) {
		mTaskID = taskId;
		mScLocal = accepted;
		mServer = server;
		// The remote device ID comes from the server registered for targetPort and stays null when
		// none is found.
		LocalRequestServer serv = P2PInit.getServer(targetPort);
		if(serv != null) {
			mDeviceID = serv.getRemoteDeviceID();
		}
		mInitMessage = new P2PMessage("init");
		mInitMessage.setRelayIP(Utils.getRelayIP());
		mInitMessage.setRelayPort(Utils.getRelayPort());
		// The task ID doubles as the relay token and the local session ID.
		mInitMessage.setRelayToken(taskId);
		mInitMessage.setLocalTaskSid(taskId);
		mInitMessage.setTargetPort(targetPort);
	}

	/**
	 * Called when this key's buffer has no room: if the opposite channel is already closed nothing
	 * will drain it, so this key is cancelled and its channel closed; returns true in that case.
	 */
	private boolean closeifNeed(SelectionKey key) {
		ServerType type = (ServerType) key.attachment();
		SocketChannel sc = (SocketChannel) key.channel();
		boolean rst = false;
		if ((type == ServerType.Type_LOCAL && !mScRelay.isOpen())
				|| (type == ServerType.TYPE_RELAY && !mScLocal.isOpen())) {
			key.cancel();
			try {
				sc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			rst = true;
		}
		return rst;
	}

	private boolean connectRelayServer() {
		boolean rst = false;
		try {
			// Non-blocking connect, completed by polling finishConnect with sleeps in between; an
			// interrupt during a sleep fails the connect.
			mScRelay.configureBlocking(false);
			mScRelay.connect(mSaRelay);
			int i = 0;
			while (!mScRelay.finishConnect() && i < TIMETOTRYCON) {
				i++;
				Thread.sleep(MILLISECOND);
			}
			if (i == TIMETOTRYCON) {
				mInitMessage
						.setError(
								P2PTaskRunnable.ERROR_NUM_CONNECT_RELAY_FAILED,
								new StringBuilder(String.valueOf(mTaskID)).append(
										" connect to relay server failed.")
										.toString());
				rst = false;
				return rst;
			} else {
				// Registered for reads only; OP_WRITE is added later when the local side has data
				// for the relay.
				mScRelay.register(mSelector, SelectionKey.OP_READ,
						ServerType.TYPE_RELAY);
			}
		} catch (InterruptedException e) {
			rst = false;
			return rst;
		} catch (ClosedChannelException e) {
			Debug.e("Local request " + mTaskID
					+ " relay channel was closed\nerror: "
					+ e.getLocalizedMessage());
			rst = false;
			return rst;
		} catch (IOException e) {
			Debug.e("Local request " + mTaskID
					+ " Connect relay processConnect Meet error : \""
					+ e.getLocalizedMessage() + "\"");
			rst = false;
			return rst;
		}
		// The opening request goes out only from STATE_INIT: with a proxy the relay bind waits in
		// STATE_PROXY for the proxy's reply, handled in processReadfromRelayorJetty; otherwise the
		// bind is sent at once and data may flow.
		if (WorkingState.STATE_INIT == mState) {
			if (Utils.isUseProxy()) {
				P2PBindRequest.startConnect(mInitMessage, mScRelay);
				mState = WorkingState.STATE_PROXY;
			} else {
				P2PBindRequest.startLocalRequestBind(mInitMessage, mScRelay);
				mState = WorkingState.STATE_WORKING;
			}
		}
		rst = true;
		return rst;
	}

	private String decodePercent(String str) {
		String decoded = null;
		try {
			// Returns null when the charset name is not supported.
			decoded = URLDecoder.decode(str, "UTF8");
		} catch (UnsupportedEncodingException ignored) {
		}
		return decoded;
	}

	private ByteBuffer getTypedBuffer(ServerType type, ReadorWrite RorW) {
		// Relay reads and local writes share mRlytoJtybuff; local reads and relay writes share
		// mJtytoRlybuff.
		if ((type == ServerType.TYPE_RELAY && RorW == ReadorWrite.TYPE_READ)
				|| (type == ServerType.Type_LOCAL && RorW == ReadorWrite.TYPE_WRITE)) {
			return mRlytoJtybuff;
		}
		return mJtytoRlybuff;
	}

	/**
	 * Parses the first request line of the buffer, e.g. "GET /p?Device_ID=a%20b&x HTTP/1.1" gives
	 * method "GET", "device_id" "a b" and "x" "". Keys are lowercased before decoding; values are
	 * decoded as they are. Returns true only when device_id is present, in which case the init
	 * message and relay address are rebuilt for it.
	 */
	private boolean handleRequest(ByteBuffer inBuf) {
		Map<String, String> map = new HashMap<String, String>();
		boolean rslt = false;
		int sz = 0;
		String data = new String(inBuf.array());
		byte b[] = data.trim().getBytes();

		// Stops just past the first CRLF; head ends there and the tokenizer drops the line break.
		for (sz = 0; sz + 1 < b.length; sz++) {
			if (b[sz] == '\r' && b[sz + 1] == '\n') {
				sz += 2;
				break;
			}
		}
		if (sz < b.length) {

			String head = data.substring(0, sz);
			StringTokenizer st = new StringTokenizer(head);

			if (st.hasMoreTokens()) {
				String method = st.nextToken();
				map.put("method", method);
				if (st.hasMoreTokens()) {
					String uri = st.nextToken();
					int qmi = uri.indexOf('?');
					if (qmi >= 0) {
						String qString = uri.substring(qmi + 1);
						if (qString == null) {
							return rslt;
						}

						StringTokenizer paramString = new StringTokenizer(
								qString, "&");
						while (paramString.hasMoreTokens()) {
							String e = paramString.nextToken();
							int sep = e.indexOf('=');
							if (sep >= 0) {
								String keyToLowCase = decodePercent(
										e.substring(0, sep).toLowerCase())
										.trim();
								map.put(keyToLowCase,
										decodePercent(e.substring(sep + 1)));
							} else {
								String key = decodePercent(e).trim();
								map.put(key, "");
							}
						}
					}
					// Overwrites any ID taken in the constructor, with null when the query had no
					// device_id.
					mDeviceID = map.get(DEVICE_ID);
					if (mDeviceID != null) {
						initMessageAndRelayAddr();
						rslt = true;
					}
				}
			}
		}
		return rslt;
	}

	private void initMessageAndRelayAddr() {
		mInitMessage.setToDevID(mDeviceID);
		// With a proxy the channel goes to the proxy, otherwise straight to the relay. The relay
		// port is parsed from a string, so a non-numeric value throws NumberFormatException.
		if (Utils.isUseProxy()) {
			mSaRelay = new InetSocketAddress(Utils.getProxyIP(),
					Utils.getProxyPort());
		} else {
			mSaRelay = new InetSocketAddress(mInitMessage.getRelayIP(),
					Integer.parseInt(mInitMessage.getRelayPort()));
		}
	}

	private boolean processReadfromRelayorJetty(SelectionKey key)
			throws IOException {
		ServerType type = (ServerType) key.attachment();
		SocketChannel cs = (SocketChannel) key.channel();
		ByteBuffer inBuf = getTypedBuffer(type, ReadorWrite.TYPE_READ);
		if (inBuf.remaining() > 0) {
			// End of stream closes only this channel; the other side is closed later via
			// closeifNeed or the idle check in transferWorking.
			if (cs.read(inBuf) == -1) {
				key.cancel();
				cs.close();
				return false;
			}
			if (type == ServerType.TYPE_RELAY) {
				// The first bytes into an empty outbound buffer arm OP_WRITE on the opposite
				// channel; the flag stays false until the writer finds the buffer empty and
				// disarms it.
				if (iBufEpyWrtoJty) {
					if (mScLocal.isOpen()) {
						SelectionKey tempkey = mScLocal.keyFor(mSelector);
						if (tempkey != null) {
							try {
								tempkey.interestOps(tempkey.interestOps()
										| SelectionKey.OP_WRITE);
							} catch (CancelledKeyException e) {
								Debug.d("set key writable but key has canceled...");
								return false;
							}
						}
					} else {
						Debug.i("Local request "
								+ mTaskID
								+ " Read from "
								+ type
								+ " mScIjetty close.set reconnect flag");
					}
					iBufEpyWrtoJty = false;
				}

			} else if (type == ServerType.Type_LOCAL) {

				if (iBufEpyWrtoRly) {
					if (mScRelay.isOpen()) {
						SelectionKey tempkey = mScRelay.keyFor(mSelector);
						if (tempkey != null) {
							try {
								tempkey.interestOps(tempkey.interestOps()
										| SelectionKey.OP_WRITE);
							} catch (CancelledKeyException e) {
								Debug.d("set key writable but key has canceled...");
								return false;
							}
						}
					}
					iBufEpyWrtoRly = false;
				}
			}
			if (mState != WorkingState.STATE_WORKING) {

				// In STATE_PROXY the relay bytes are the proxy's reply; on success the bind is
				// sent over the same channel and the buffer cleared, so the reply never reaches
				// the local side.
				if (ServerType.TYPE_RELAY == type
						&& WorkingState.STATE_PROXY == mState) {
					if (!P2PBindRequest.confirmResult(inBuf)) {
						Debug.i("Local request " + mTaskID
								+ " Connect to proxy fail ...");
						mInitMessage
								.setError(
										P2PTaskRunnable.ERROR_NUM_CONNECT_PROXY_FAILED,
										new StringBuilder(String.valueOf(mTaskID))
												.append(" send http connect to proxy server meet error.")
												.toString());
						isNeedClose.set(true);
						return false;
					}

					P2PBindRequest.startLocalRequestBind(mInitMessage, cs);

					((Buffer) inBuf).clear();
					mState = WorkingState.STATE_WORKING;
				}
			}
		} else {
			if (closeifNeed(key)) {
				return false;
			}
			// Buffer full: only the local side is paused, by dropping OP_READ, and it resumes
			// after a relay write frees space.
			if (type == ServerType.Type_LOCAL) {
				if (!iBufFulRdfrJty) {
					try {
						key.interestOps(key.interestOps()
								& ~SelectionKey.OP_READ);
					} catch (CancelledKeyException e) {
						Debug.d("set key writable but key has canceled...");
						return false;
					}
					iBufFulRdfrJty = true;
				}
			}
		}
		return true;
	}

	private boolean processWritetoJettyorRelay(SelectionKey key)
			throws IOException {
		ServerType type = (ServerType) key.attachment();
		SocketChannel cs = (SocketChannel) key.channel();
		ByteBuffer outBuf = getTypedBuffer(type, ReadorWrite.TYPE_WRITE);
		// Nothing is written before STATE_WORKING, so local bytes received during the proxy
		// handshake stay buffered until then.
		if (outBuf.position() > 0) {

			if (mState == WorkingState.STATE_WORKING) {
				((Buffer) outBuf).flip();
				cs.write(outBuf);
				// A relay write frees room in mJtytoRlybuff, so local reads paused when it filled
				// are resumed.
				if (type == ServerType.TYPE_RELAY && iBufFulRdfrJty) {
					if (mScLocal.isOpen()) {
						SelectionKey tempkey = mScLocal.keyFor(mSelector);
						if (tempkey != null) {
							try {
								tempkey.interestOps(tempkey.interestOps()
										| SelectionKey.OP_READ);
							} catch (CancelledKeyException e) {
								Debug.d("set key writable but key has canceled...");
								return false;
							}
						}
					}
					iBufFulRdfrJty = false;
				}
				// A partial write keeps the rest and stays armed. After a full write the buffer is
				// cleared but OP_WRITE stays on; the next writable event finds it empty and
				// disarms it below.
				if (outBuf.remaining() > 0) {
					outBuf.compact();
					return true;
				}
				((Buffer) outBuf).clear();
			}
		} else {
			// Empty buffer: drop OP_WRITE so the selector stops waking on an idle writable
			// channel, and set the flag so the next read re-arms it. transferWorking ignores the
			// return value.
			if (type == ServerType.Type_LOCAL) {
				if (!iBufEpyWrtoJty) {
					try {
						key.interestOps(key.interestOps()
								& ~SelectionKey.OP_WRITE);
					} catch (CancelledKeyException e) {
						Debug.d("set key writable but key has canceled...");
						return false;
					}
					iBufEpyWrtoJty = true;
				}
			} else {
				if (!iBufEpyWrtoRly) {
					try {
						key.interestOps(key.interestOps()
								& ~SelectionKey.OP_WRITE);
					} catch (CancelledKeyException e) {
						Debug.d("set key writable but key has canceled...");
						return false;
					}
					iBufEpyWrtoRly = true;
				}
			}
		}
		return false;
	}

	private void transferEnd(boolean sendTerminate) {
		// STATE_TERMINATE is set first, so the removeTask call below does not tell this handler to
		// stop again.
		mState = WorkingState.STATE_TERMINATE;
		try {
			if (mScRelay != null && mScRelay.isOpen()) {
				mScRelay.close();
			}
			if (mScLocal != null && mScLocal.isOpen()) {
				mScLocal.close();
			}
			if (mSelector != null && mSelector.isOpen()) {
				mSelector.close();
			}
			mRlytoJtybuff = null;
			mJtytoRlybuff = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unregisters this task from the server that created it; sendTerminate is false only when
		// the request was never accepted.
		mServer.removeTask(mTaskID);
		if (sendTerminate) {
			LocalRequestServer.SendXmppMessage("terminate",
					mInitMessage);
		}
	}

	private boolean transferInit() {
		try {
			boolean rst = true;
			// The relay channel is opened unconnected here and connected in connectRelayServer.
			mScRelay = SocketChannel.open();
			mSelector = Selector.open();
			mScLocal.configureBlocking(false);
			mScLocal.register(mSelector, SelectionKey.OP_READ,
					ServerType.Type_LOCAL);
			return rst;
		} catch (IOException e) {
			Debug.e("Local request " + mTaskID
					+ " transfer init fail ...\n" + e.getMessage() + "\n");
			return false;
		}
	}

	private void transferWorking() {
		// The buffers exist only while pumping, 512 KiB per task, and are dropped in transferEnd.
		mRlytoJtybuff = ByteBuffer.allocate(BUFFSIZE);
		mJtytoRlybuff = ByteBuffer.allocate(BUFFSIZE);

		while (!isNeedClose.get()) {
			try {
				// blocking, but only for SELECTORTIMEOUT milliseconds.
				if (mSelector.select(SELECTORTIMEOUT) == 0) {
					// An idle round is where closed channels end the loop.
					if (mScRelay.isOpen() && mScLocal.isOpen()) {
						continue;
					} else {
						isNeedClose.set(true);
						continue;
					}
				}
			} catch (Exception e) {
				// The keys already selected are still handled once more before the loop sees the
				// flag.
				isNeedClose.set(true);
				Debug.e("Local request " + mTaskID
						+ " mSelector meet error : \"" + e.getMessage() + "\"");
			}
			Set<SelectionKey> keys = mSelector.selectedKeys();
			Iterator<SelectionKey> iter = keys.iterator();
			while (iter.hasNext()) {
				SelectionKey key = iter.next();
				// Removing each key keeps it from being handled again next round unless it is
				// selected anew.
				iter.remove();
				if (key.isValid() && key.isReadable()) {
					ServerType type = (ServerType) key.attachment();
					try {
						processReadfromRelayorJetty(key);
					} catch (IOException e) {
						key.cancel();
						isNeedClose.set(true);
						Debug.e("Local request " + mTaskID + " read from "
								+ type + " meet error : \"" + e.getMessage()
								+ "\"");
					}
				}
				// isValid is checked again because the read step may have cancelled the key.
				if (key.isValid() && key.isWritable()) {
					ServerType type = (ServerType) key.attachment();
					try {
						processWritetoJettyorRelay(key);
					} catch (Exception e) {
						key.cancel();
						isNeedClose.set(true);
						Debug.e("Local request " + mTaskID + " write to "
								+ type + " meet error : \"" + e.getMessage()
								+ "\"");
					}
				}
			}
		}// end whlie
	}

	/**
	 * Called by the server when the request is accepted.
	 */
	public void acceptWorking() {
		// The flag is set under the monitor, so an acceptance arriving before run starts waiting
		// still counts: the wait then runs its full 60 seconds and the task proceeds.
		synchronized (mWaitObj) {
			isAccepted.set(true);
			mWaitObj.notify();
		}
	}

	@Override
	public void run() {
		Debug.i("Local request " + mTaskID + " Enter .....");

		initMessageAndRelayAddr();
		LocalRequestServer.SendXmppMessage("init", mInitMessage);

		synchronized (mWaitObj) {
			try {
				// wait returns on notify, timeout or spurious wakeup alike; isAccepted decides
				// what follows.
				mWaitObj.wait(WAIT_ACCEPT_TIMEOUT);
			} catch (InterruptedException e) {
				return;
			}
		}

		// If the server did not accept the request in time, we exit.
		if (!isAccepted.get()) {
			transferEnd(false);
			Debug.i("Local request " + mTaskID + " not accepted, Exit .....");
			return;
		}
		// Once accepted, every outcome ends in transferEnd(true), which sends "terminate".
		if (!transferInit()) {
			mState = WorkingState.STATE_TERMINATE;
			transferEnd(true);
		} else {
			if (!connectRelayServer()) {
				Debug.i("Local request " + mTaskID
						+ " connect relay server fail");
				transferEnd(true);
			} else {
				transferWorking();
				transferEnd(true);
				Debug.i("Local request " + mTaskID + " Exit .....");
			}
		}
	}

	/**
	 * Takes effect in transferWorking, which checks the flag after each select of at most 60 ms.
	 */
	public void stopWorking() {
		isNeedClose.set(true);
	}

	enum ReadorWrite {
		TYPE_READ, TYPE_WRITE
	}

	/**
	 * Attached to each selection key to tell the local channel from the relay channel.
	 */
	enum ServerType {
		TYPE_RELAY, Type_LOCAL
	}

	/**
	 * Moves from INIT to WORKING, through PROXY when a proxy is used, and to TERMINATE in
	 * transferEnd.
	 */
	public enum WorkingState {
		STATE_INIT, STATE_PROXY, STATE_WORKING, STATE_TERMINATE
	}
}
