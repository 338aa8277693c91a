/*
 * Runs one transfer task on its own thread: it sends an accept notice, opens blocking channels to
 * a local loopback server and to the relay (or proxy), and performs the bind handshake. It then
 * starts two pipe threads that share both channels, in opposite order, and a two-party barrier,
 * and waits for both to end. A terminate notice goes out at the end of every run. mStatus, guarded
 * by the object lock, lets prepareClose on another thread stop the task before or during the
 * working stage.
 */
package com.lenovo.androidp2p.handler;

import com.lenovo.androidp2p.P2PBindRequest;
import com.lenovo.androidp2p.P2PMessage;
import com.lenovo.androidp2p.P2PTaskManager;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CyclicBarrier;

public class P2PBlockingHandler implements P2PTaskRunnable {

	private P2PMessage mInitMessage;
	/**
	 * Volatile because prepareClose writes it under the lock while run reads it without the lock.
	 */
	private volatile HandlerStatus mStatus;

	private InetSocketAddress mSaIjetty;
	private InetSocketAddress mSaRelay;

	private SocketChannel mScIjetty;
	private SocketChannel mScRelay;

	private String mTaskID;
	private JettyBlockingPipe mJettyPipe;
	private RelayBlockingPipe mRelayPipe;
	private CyclicBarrier mCyclicBarrier;

	public P2PBlockingHandler(P2PMessage initMessage) {
		mTaskID = initMessage.getLocalTaskSid();
		mInitMessage = initMessage;

		// In proxy mode the message's relay address is not used here; otherwise a non-numeric
		// relay port throws NumberFormatException from the constructor.
		if (Utils.isUseProxy()) {
			mSaRelay = new InetSocketAddress(Utils.getProxyIP(),
					Utils.getProxyPort());
		} else {
			mSaRelay = new InetSocketAddress(mInitMessage.getRelayIP(),
					Integer.parseInt(mInitMessage.getRelayPort()));
		}

		mSaIjetty = new InetSocketAddress("127.0.0.1", Utils.IJETTYPORT);

		mStatus = HandlerStatus.STATUS_INIT;
	}

	private boolean connectToJetty() {
		boolean iRet = true;

		try {

			if (mScIjetty != null) {
				if (mScIjetty.isConnected()) {
				}
			}

			// Each call opens a fresh channel and replaces any earlier reference.
			mScIjetty = SocketChannel.open();
			mScIjetty.configureBlocking(true);
			mScIjetty.connect(mSaIjetty);

		} catch (SocketTimeoutException e) {
			iRet = false;
		} catch (IOException e) {
			Debug.e(mTaskID + " can't connect to Jetty ...");
			mInitMessage.setError(ERROR_NUM_CONNECT_JETTY_FAILED, mTaskID
					+ ERROR_REASON_CONNECT_JETTY_FAILE);
			iRet = false;
		}

		return iRet;
	}

	private boolean connectToRelay() {

		boolean iRet = true;

		try {
			mScRelay = SocketChannel.open();
			mScRelay.configureBlocking(true);
			mScRelay.connect(mSaRelay);

		} catch (SocketTimeoutException e) {
			Debug.e(mTaskID + " connect to Relay timeout ...");
			mInitMessage.setError(ERROR_NUM_CONNECT_RELAY_FAILED, mTaskID
					+ ERROR_REASON_CONNECT_RELAY_FAILE);
			iRet = false;
		} catch (IOException e) {
			Debug.e(mTaskID + " can't connect to Relay ...");
			mInitMessage.setError(ERROR_NUM_CONNECT_RELAY_FAILED, mTaskID
					+ ERROR_REASON_CONNECT_RELAY_FAILE);
			iRet = false;
		}

		return iRet;

	}

	/**
	 * Proxy mode needs a connect exchange before binding: one read of up to 1024 bytes must hold a
	 * reply that confirmResult accepts. A failed read returns false without recording an error.
	 */
	private boolean processBegin() {
		boolean iRet = false;

		if (Utils.isUseProxy()) {
			ByteBuffer recivebuffer = ByteBuffer.allocate(1024);
			P2PBindRequest.startConnect(mInitMessage, mScRelay);
			try {

				mScRelay.read(recivebuffer);
			} catch (IOException e) {
				Debug.e(mTaskID + "'s  'P2PBlokingHandler' meet error "
						+ e.getLocalizedMessage());
				return iRet;
			}

			if (!P2PBindRequest.confirmResult(recivebuffer)) {
				Debug.i(mTaskID + " Connect to proxy fail ...");
				mInitMessage.setError(ERROR_NUM_CONNECT_PROXY_FAILED, mTaskID
						+ ERROR_REASON_CONNECT_PROXY_FAILED);

				return iRet;
			}

			P2PBindRequest.startBind(mInitMessage, mScRelay);
		} else {
			P2PBindRequest.startBind(mInitMessage, mScRelay);
		}
		iRet = true;
		return iRet;
	}

	/**
	 * Each close has its own try, so a failure closing the first channel still lets the second
	 * close.
	 */
	private void closeChannels() {
		try {
			if (mScIjetty != null)
				mScIjetty.close();
		} catch (IOException e) {
		}
		try {
			if (mScRelay != null)
				mScRelay.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Only drops references; channels are closed elsewhere.
	 */
	private void processClean() {
		mJettyPipe = null;
		mRelayPipe = null;

		mSaIjetty = null;
		mSaRelay = null;

		mScIjetty = null;
		mScRelay = null;
	}

	private void processClose() {
		if (mJettyPipe != null)
			mJettyPipe.processStop();
		if (mRelayPipe != null)
			mRelayPipe.processStop();
	}

	/**
	 * Short-circuit order means the relay is tried only after the local connect succeeds; the
	 * barrier has two parties, one per pipe.
	 */
	private boolean processPrepare() {
		boolean iRet = false;
		if (connectToJetty() && connectToRelay()) {
			mCyclicBarrier = new CyclicBarrier(2);
			iRet = true;
		}

		return iRet;
	}

	private void processWorking() {
		if ((mScIjetty == null) || (mScRelay == null)) {
			mInitMessage.setError(ERROR_NUM_USER_CANCLE, ERROR_REASON_USER_CANCLE + mTaskID);
		} else {

			// Checking the status and starting the pipes under one lock means prepareClose either
			// sets STOP first, so this returns, or runs after the pipes exist and can stop them.
			synchronized (this) {
				if (mStatus != HandlerStatus.STATUS_INIT) {
					return;
				}
				mStatus = HandlerStatus.STATUS_WORING;

				mJettyPipe = new JettyBlockingPipe(mInitMessage, mCyclicBarrier,
						mScIjetty, mScRelay);
				mRelayPipe = new RelayBlockingPipe(mInitMessage, mCyclicBarrier,
						mScRelay, mScIjetty);

				mJettyPipe.start();
				mRelayPipe.start();
			}

			try {
				Debug.i(mTaskID + " wait relay pipe stop ...");
				// If interrupted, both pipes are told to stop, but neither is joined again.
				mRelayPipe.join();
				Debug.i(mTaskID + " relay pipe stopeded ...");
				Debug.i(mTaskID + " wait jetty pipe stop ...");
				mJettyPipe.join();
				Debug.i(mTaskID + " jetty pipe stoped ...");
			} catch (InterruptedException e) {
				Debug.e(mTaskID
						+ "'s  P2PBlokingHandler thread was interrupted by other thread.");
				processClose();
			}
		}

	}

	private void sendAcceptXmppMessage() {
		P2PTaskManager.getInstance().sendAcceptInfo("accept", mInitMessage);
	}

	private void sendTerminateXmppMessage() {
		// A success code is filled in only when no error was recorded earlier.
		if (mInitMessage.getErrnum() == null || mInitMessage.getReason() == null) {
			mInitMessage.setError(ERROR_NUM_SUCCESS, ERROR_REASON_SUCCESS);
		}

		P2PTaskManager.getInstance().sendTerminateInfo(mTaskID, "terminate",
				mInitMessage);
	}

	@Override
	public synchronized void prepareClose() {
		if (mStatus == HandlerStatus.STATUS_INIT
				|| mStatus == HandlerStatus.STATUS_ERROR) {
			mStatus = HandlerStatus.STATUS_STOP;
		}

		processClose();
	}

	@Override
	public void run() {

		sendAcceptXmppMessage();

		// A failed connect or handshake is told to the peer with the error it recorded.
		if (!processPrepare()) {
			mStatus = HandlerStatus.STATUS_ERROR;
			closeChannels();
			sendTerminateXmppMessage();
		} else if (!processBegin()) {
			mStatus = HandlerStatus.STATUS_ERROR;
			closeChannels();
			sendTerminateXmppMessage();
		} else {
			// Status may already be STOP from prepareClose; the terminate notice is still sent.
			if (mStatus == HandlerStatus.STATUS_INIT) {
				processWorking();
			}

			sendTerminateXmppMessage();
			// Only this branch clears references; the failure branches close the channels instead.
			processClean();
		}

	}

	enum HandlerStatus {
		STATUS_INIT, STATUS_WORING, STATUS_ERROR, STATUS_STOP,
	}
}
