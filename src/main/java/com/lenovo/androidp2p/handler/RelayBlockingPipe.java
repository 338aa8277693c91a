/*
 * Copies bytes one way, from an input channel to an output channel, on its own thread with
 * blocking reads and writes through a 1 KB buffer. Each pipe first waits on the shared
 * CyclicBarrier, so paired pipes start copying together. Copying ends on end of stream, a read or
 * write error, or processStop(), which clears the running flag and closes the input channel to
 * unblock a pending read. The output channel is not closed here; its reference is just dropped at
 * the end.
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

/**
 * @Description: 执行并维护socket对relay 和jetty间的双向通讯 */
public class RelayBlockingPipe extends Thread {
	
	private SocketChannel mInChannel	= null;
	private SocketChannel mOutChannel 	= null;
	private AtomicBoolean running		= null;
	private ByteBuffer mBuffer			= null;
	private CyclicBarrier mCBarrier		= null;
	
	public RelayBlockingPipe(P2PMessage msg,CyclicBarrier barrier,SocketChannel inchannel,SocketChannel outchannel){
		mCBarrier    = barrier;
		mInChannel   = inchannel;		
		mOutChannel  = outchannel;		
		mBuffer      = ByteBuffer.allocate(1024);
		running      = new AtomicBoolean(true);
	}

	private void processClean(){

		mOutChannel = null;
		if(mBuffer != null){
			mBuffer.clear();
			mBuffer=null;
		}

	}
	
	private void processClose(){
		
		try {		
			// Synchronized so that processStop() on another thread and the pipe's own exit path do
			// not both close and null the input channel.
			synchronized(this) {
				if(mInChannel != null && mInChannel.isOpen()){
					mInChannel.close();
					mInChannel = null;
				}
			}
		} catch (IOException e) {
			Debug.e("RelayBlockingPipe meet error "+e.getLocalizedMessage());
		}
	}
	
	
	protected void processStop(){
		
		running.set(false);
		processClose();
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			// If the wait is interrupted or the barrier breaks, the error is logged and copying
			// starts anyway.
			mCBarrier.await();
		} catch (InterruptedException e) {
			Debug.e("RelayBlockingPipe meet error "+e.getLocalizedMessage());
		} catch (BrokenBarrierException e) {
			Debug.e("RelayBlockingPipe meet error "+e.getLocalizedMessage());
		}
		
		SocketChannel in;
		// The field is copied to a local because processClose() on another thread may set it to
		// null between the check and the read.
		while(running.get() && (in = mInChannel)!=null && in.isOpen()){

			mBuffer.clear();
			try {
				if( in.read(mBuffer) < 0){
					Debug.i("RelayBlockingPipe: relay server socket was closed.");
					break;
				}
			}catch (AsynchronousCloseException e) {
				Debug.e("RelayBlockingPipe: relay client socket was closed.");
				break;
			}
			catch (IOException e) {
				Debug.e("RelayBlockingPipe: relay client read option meet error \""+e.getLocalizedMessage()+"\"");
				break;
			}
			mBuffer.flip();

			try{
				// Loops because one write may send only part of the buffer.
				while(mBuffer.hasRemaining()){
					mOutChannel.write(mBuffer);
				}  
			} catch (ClosedChannelException e) {
				Debug.i("RelayBlockingPipe: jetty client socket was closed.");
				break;
			} catch (IOException e) {
				Debug.i("RelayBlockingPipe: jetty server socket was closed.");
				break;
			}
			
		} // end while

		// Closes the input only when the loop ended on its own; after processStop() it is already
		// closed.
		if(running.get()){
			running.set(false);
			processClose();
		}
		
		processClean();
	}


}
