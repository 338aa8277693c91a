/*
 * Copies bytes one way between two socket channels on its own thread. It first waits at a shared
 * barrier, then repeatedly reads up to 1024 bytes from the input channel and writes all of them to
 * the output channel. The loop ends on end of stream, a read or write failure, or a stop request.
 * processStop handles that request by clearing the running flag and closing the input, which wakes
 * a blocked read.
 */
package com.lenovo.androidp2p.handler;

import com.lenovo.androidp2p.P2PMessage;
import com.lenovo.androidp2p.tools.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

public class JettyBlockingPipe extends Thread {
	private CyclicBarrier mCBarrier;
	private SocketChannel mInChannel;
	private SocketChannel mOutChannel;
	private ByteBuffer mBuffer;
	/**
	 * Tells run whether the input still needs closing when the loop exits; processStop clears it
	 * before closing from outside.
	 */
	private AtomicBoolean running;

	public JettyBlockingPipe(P2PMessage p2pMsg, CyclicBarrier cb,
			SocketChannel in, SocketChannel out) {
		mCBarrier = cb;
		mInChannel = in;
		mOutChannel = out;
		mBuffer = ByteBuffer.allocate(1024);
		running = new AtomicBoolean(true);
	}

	/**
	 * Only drops references; the output channel is not closed here.
	 */
	private void processClean() {
		mOutChannel = null;
		if (mBuffer != null) {
			mBuffer.clear();
			mBuffer = null;
		}
	}

	private void processClose() {
		try {
			// Synchronized so a stop from another thread and the loop's own close do not both
			// close the channel.
			synchronized (this) {
				if (mInChannel != null && mInChannel.isOpen()) {
					mInChannel.close();
					mInChannel = null;
				}
			}
		} catch (IOException e1) {
			Debug.e("JettyBlockingPipe meet error " + e1.getLocalizedMessage());
		}
	}

	protected void processStop() {
		running.set(false);
		processClose();
	}

	@Override
	public void run() {
		super.run();
		try {
			// Barrier failures are only logged, and relaying starts anyway.
			mCBarrier.await();
		} catch (InterruptedException e) {
			Debug.e("JettyBlockingPipe meet error " + e.getLocalizedMessage());
		} catch (BrokenBarrierException e) {
			Debug.e("JettyBlockingPipe meet error " + e.getLocalizedMessage());
		}
		// Relay everything read from the jetty side to the output channel
		SocketChannel in;
		while (running.get() && (in = mInChannel) != null && in.isOpen()) {
			mBuffer.clear();
			try {
				int bytesRead = in.read(mBuffer);
				if (bytesRead < 0) {
					Debug.i("JettyBlockingPipe: jetty server socket was closed.");
					break;
				}
			} catch (AsynchronousCloseException cce1) {
				Debug.e("JettyBlockingPipe: jetty client socket was closed.");
				break;
			} catch (IOException e) {
				Debug.e("JettyBlockingPipe: jetty client read option meet error \""
								+ e.getLocalizedMessage() + "\"");
				break;
			}
			mBuffer.flip();
			try {
				// One write may send only part of the buffer, so a 300-byte read can take several
				// writes before the limit of 300 is reached.
				while (mBuffer.hasRemaining()) {
					mOutChannel.write(mBuffer);
				}
			} catch (ClosedChannelException cce) {
				Debug.i("JettyBlockingPipe: relay client socket was closed.");
				break;
			} catch (IOException e) {
				Debug.i("JettyBlockingPipe: relay server socket was closed.");
				break;
			}
		}
		if (running.get()) {
			running.set(false);
			processClose();
		}
		processClean();
	}
}
