/*
 * Bridges one relay connection and one loopback Jetty connection through a single non-blocking
 * selector loop, copying bytes both ways until a stop is requested or the relay side ends. run()
 * reports acceptance, processData() opens and connects both channels and pumps data, and
 * processClose() closes everything and reports termination. A readable key fills one of two shared
 * buffers and enables OP_WRITE on the opposite channel; a writable key drains its buffer and drops
 * OP_WRITE once empty. A lost Jetty connection is reopened on a later read, while a lost relay
 * records an error.
 */
package com.lenovo.androidp2p.handler;

import com.lenovo.androidp2p.P2PBindRequest;
import com.lenovo.androidp2p.P2PMessage;
import com.lenovo.androidp2p.P2PTaskManager;
import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 执行并维护socket对relay 和jetty间的NiO双向通讯
 */

public class P2PUnBlockingHandler     implements P2PTaskRunnable {
	/**
	 * Passed to Selector.select as milliseconds, so a prepareClose() request is noticed within
	 * about this delay even when no channel is ready.
	 */
	private final static int SELECTORTIMEOUT   = 60;
	
	/**
	 * Connect attempts poll finishConnect() up to this many times with MILLISECOND sleeps between,
	 * so 200 × 200 ms gives about 40 seconds before a connect counts as timed out.
	 */
	private final static int TIMETOTRYCON      = 200;
	private final static int TIMETOTRYRECON    = 200;
	private final static int MILLISECOND       = 200;
	/**
	 * Capacity of each direction's buffer: 262,144 bytes.
	 */
	private final static int BUFFSIZE          = 1024*256;

	private String             mTaskID           = null;
	private Selector           mSelector         = null;
	private SocketChannel      mScRelay          = null;
	private SocketChannel      mScIjetty         = null;
	private InetSocketAddress  mSaIjetty         = null;
	private InetSocketAddress  mSaRelay          = null;
	/**
	 * Holds bytes read from the relay until they are written to Jetty; both buffers stay in fill
	 * mode (position = bytes pending) between selector events.
	 */
	private ByteBuffer         mRlytoJtybuff     = null;
	private ByteBuffer         mJtytoRlybuff     = null;
	private P2PMessage         mInitMessage      = null;
	/**
	 * Atomic because prepareClose() may set it from another thread while the loop in processData()
	 * polls it.
	 */
	private AtomicBoolean      isNeedClose       = new AtomicBoolean(false);
	
	private JettyReConnectState     mJtyReConnectState = JettyReConnectState.STATE_NOT_NEEDTO_RECONNECT;
	private WorkingState            mState;
	
	/**
	 * These flags record whether the matching interest bit is currently removed or added, so each
	 * bit is toggled once per transition instead of on every selector event.
	 */
	private boolean bufFullReadfromJetty            = false;
	private boolean bufEmptyWritetoJetty            = true;
	private boolean bufEmptyWritetoRelay            = true;

	public  P2PUnBlockingHandler(P2PMessage initialElement) {
		Debug.i("\nP2PUnBlockingHandler :"+initialElement.toString()+"\n");
		mTaskID = initialElement.getLocalTaskSid();
		mInitMessage = initialElement;
		
		if(Utils.isUseProxy()){
			mSaRelay = new InetSocketAddress(Utils.getProxyIP(), Utils.getProxyPort());  
		} else {
			mSaRelay      = new InetSocketAddress(
				mInitMessage.getRelayIP(),
				Integer.parseInt(mInitMessage.getRelayPort()));
		}
		mSaIjetty = new InetSocketAddress("127.0.0.1",Utils.IJETTYPORT);
		mState = WorkingState.STATE_INIT;
	}
	
	/**
	 * Closes this key's channel once its peer can no longer be served: a Jetty key after the relay
	 * channel is closed, or a relay key after a Jetty reconnect has failed and the Jetty channel
	 * is closed. A true result makes the main loop stop.
	 */
	private boolean closeifNeed(SelectionKey key){
		boolean bClosed = false;
		ServerType Type = (ServerType)key.attachment();
		SocketChannel sc = (SocketChannel) key.channel();
		if((Type==ServerType.TYPE_JETTY && !mScRelay.isOpen())
			|| (mJtyReConnectState ==  JettyReConnectState.STATE_RECONNECT_FAILED && Type==ServerType.TYPE_RELAY && !mScIjetty.isOpen())){
			
			Debug.i("Task : "+mTaskID+" closeifNeed Channel was closed  "+(Type==ServerType.TYPE_JETTY?"TYPE_JETTY":"TYPE_RELAY"));
			key.cancel();
			try {
				sc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bClosed = true;
		}
		return bClosed;
	}
	
	/**
	 * Relay reads and Jetty writes share mRlytoJtybuff; every other pairing (Jetty reads, relay
	 * writes) uses mJtytoRlybuff.
	 */
	private ByteBuffer getTypedBuffer(ServerType type, ReadorWrite readorwrite){
		
	    if(type == ServerType.TYPE_RELAY && readorwrite == ReadorWrite.TYPE_READ
	    	|| type == ServerType.TYPE_JETTY && readorwrite == ReadorWrite.TYPE_WRITE){
	    	return mRlytoJtybuff;
	    } else {
	    	return mJtytoRlybuff;
	    }	
	    
	}
	
	/**
	 * Runs once after processData() returns, whatever the outcome; termination is reported only
	 * after the channels and selector are closed.
	 */
	private void processClose(){
		mState = WorkingState.STATE_TERMINATE;
		try {
			if(mScRelay.isOpen()){
				mScRelay.close();
			}
			if(mScIjetty.isOpen()){
				mScIjetty.close();
			}
			if(mSelector.isOpen()){
				mSelector.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		sendTerminateXmppMessage();
	}
	
	/**
	 * Connects in non-blocking mode, then registers the channel for OP_READ with its ServerType as
	 * attachment so later handlers can tell the two sides apart. Only the first relay connect
	 * (state STATE_INIT) starts the handshake: through a proxy it sends the proxy connect request
	 * and waits in STATE_PROXY, otherwise it binds directly and moves to STATE_WORKING.
	 */
	private boolean processConnect(SocketChannel sc,SocketAddress sa,ServerType type,int iTimeToTry){
		boolean bSuccess = false;
		try {
			sc.configureBlocking(false);
			sc.connect(sa);
			int iTime = 0;
			while(!sc.finishConnect()){
				if(iTime >= iTimeToTry)
					break;
				Thread.sleep(MILLISECOND);
				iTime ++ ;
			}
			
			// Reached both on success and after the polling limit; isConnected() tells the two
			// apart.
			if(!sc.isConnected()){
				Debug.e("processConnect connect to "+ type +" time out...");
				if(type==ServerType.TYPE_JETTY)
					mInitMessage.setError(ERROR_NUM_CONNECT_JETTY_FAILED,mTaskID + " connect to jetty server failed.");
				else
					mInitMessage.setError(ERROR_NUM_CONNECT_RELAY_FAILED,mTaskID + " connect to relay server failed.");
				return bSuccess;
			}
			

			//register
			sc.register(mSelector, SelectionKey.OP_READ,type);
		} 
		catch (InterruptedException e){
			Debug.e("Task : "+mTaskID+" processConnect Meet error : \""+ e.getLocalizedMessage()+"\"");
			return bSuccess;
		}
		catch(ClosedChannelException e) {
			Debug.e("Task : "+mTaskID+" "+type+" channel was closed\nerror: "+e.getLocalizedMessage());
			return bSuccess;
		} 
		catch (IOException e) {
			Debug.e("Task : "+mTaskID +" Connect "+type+" processConnect Meet error : \""+ e.getLocalizedMessage()+"\"");
			if(type==ServerType.TYPE_JETTY)
				mInitMessage.setError(ERROR_NUM_CONNECT_JETTY_FAILED,mTaskID + " connect to jetty server failed.");
			else
				mInitMessage.setError(ERROR_NUM_CONNECT_RELAY_FAILED,mTaskID + " connect to relay server failed.");
			return bSuccess;
		}
		
		if(WorkingState.STATE_INIT == mState && ServerType.TYPE_RELAY == type){
			if(Utils.isUseProxy()){
				P2PBindRequest.startConnect(mInitMessage,sc);
				mState = WorkingState.STATE_PROXY;
				  
			}else {
				P2PBindRequest.startBind(mInitMessage,sc);
				mState = WorkingState.STATE_WORKING;
			}
		}
		
		bSuccess = true;
		return bSuccess;
	}

	/**
	 * Each selected key is first read (if readable), then written (if writable), then checked by
	 * closeifNeed.
	 */
	private void processData(){
		
		if(!processOpen()){
			Debug.i("Task : "+mTaskID+" Init fail .....");
			return;
		}
		
		boolean bConnected = false;
		bConnected = processConnect(mScRelay,mSaRelay, ServerType.TYPE_RELAY,TIMETOTRYCON);
		// Short-circuit: Jetty is contacted only if the relay connect succeeded.
		bConnected = bConnected&&processConnect(mScIjetty,mSaIjetty, ServerType.TYPE_JETTY,TIMETOTRYCON);
		
		if(!bConnected){
			Debug.e("Task : "+mTaskID+" Socket connect relay or jetty fail .....");
			// Cancels whatever registrations succeeded; the channels themselves are closed later
			// by processClose().
			releaseKeyifNeed(ServerType.TYPE_JETTY);
			releaseKeyifNeed(ServerType.TYPE_RELAY);
			return;
		}
		
		mRlytoJtybuff = ByteBuffer.allocate(BUFFSIZE);
		mJtytoRlybuff = ByteBuffer.allocate(BUFFSIZE);
		
		//正常工作
		while(!isNeedClose.get() && mScRelay.isConnected()){
	
			try {
				// With no ready keys the loop goes round again, so the close flag and relay state
				// are rechecked at least every SELECTORTIMEOUT ms.
				if(mSelector.select(SELECTORTIMEOUT) == 0)
					continue;
			} catch (ClosedSelectorException e) {
				Debug.e("Task : "+mTaskID+" Selecotr was closed , task will be stop.");
				isNeedClose.set(true);
			} catch (ClosedChannelException e) {
				Debug.e("Task : "+mTaskID+" Socket to relay or jetty was closed , task will be stop.");
				isNeedClose.set(true);
			}catch (IOException e) {
				Debug.e("Task : "+mTaskID+" mSelector.select Meet error : \""+e.getLocalizedMessage()+"\"");
			}
			
			Iterator<SelectionKey> it = mSelector.selectedKeys().iterator();
			while(it.hasNext()){
				SelectionKey key = it.next();
				// The selector never clears its selected set, so a key left in it would be handled
				// again on the next pass.
				it.remove();
				if(key.isValid() && key.isReadable()){
					try {
						processReadfromRelayorJetty(key);
					} catch (ClosedByInterruptException e){
						Debug.e("Task : "+mTaskID+" Read from relay or jetty channel was interrupted.");
						key.cancel();
						isNeedClose.set(true);
					} catch (IOException e) {
						Debug.e("Task : "+mTaskID+" processReadfromRelayorJetty: "+((ServerType)key.attachment())+ " Meet IOException : \""+e.getLocalizedMessage()+"\"");
						key.cancel();
						try {
							key.channel().close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// A Jetty failure only flags a reconnect, tried on the next read; a relay
						// failure records an error in the initial message.
						if(ServerType.TYPE_JETTY == (ServerType)key.attachment()){
							mJtyReConnectState = JettyReConnectState.STATE_NEEDTO_RECONNECT;
						} else {
							mInitMessage.setError(ERROR_NUM_RELAY_SERVER_DISCONNECT,mTaskID + " relay server interrupt socket");
						}
					}					
				}
				
				if(key.isValid()){
					if(key.isWritable()){
						try {					
							// Writes wait until the relay handshake completes, so bytes read
							// during STATE_PROXY stay buffered. A true result means unsent bytes
							// remain, and the rest of this key's handling, including closeifNeed,
							// is skipped for this pass.
							if(mState == WorkingState.STATE_WORKING  && processWritetoJettyorRelay(key)){
								continue;
							}
						} catch (ClosedByInterruptException e){
							Debug.e("Task : "+mTaskID+" write to relay or jetty channel was interrupted.");
							key.cancel();
							isNeedClose.set(true);
						} catch (IOException e) {
							Debug.e("Task : "+mTaskID+" processWritetoJettyorRelay: "+((ServerType)key.attachment())+ "  Meet IOException : \""+e.getLocalizedMessage()+"\"");
						}
					}
					if(closeifNeed(key)){
						Debug.e("Task : "+mTaskID + " !key.isWritable(). closeifNeed: true");
						isNeedClose.set(true);
					}
				}
			} // end while
			
			
		}


	}

	
	private boolean processOpen(){
		boolean bOpened = false;
		try {
			mSelector = Selector.open();	
			mScRelay = SocketChannel.open();
			mScIjetty = SocketChannel.open();
			bOpened = true;
		} catch (IOException e) {
		}
		
		return bOpened;
	}
	
	/**
	 * Reads into the buffer for this key's direction, then lets the opposite channel drain it. A
	 * -1 read closes this side: Jetty gets a reconnect flag, the relay an error. While a Jetty
	 * reconnect is pending, any read tries to reopen Jetty and returns at once, and the bytes just
	 * read stay buffered. When the buffer is full, a Jetty key stops reading until the relay
	 * drains it.
	 */
	private boolean processReadfromRelayorJetty(SelectionKey key) 	throws IOException{

		ServerType Type = (ServerType)key.attachment();
		SocketChannel sc = (SocketChannel) key.channel();
		ByteBuffer buff = getTypedBuffer(Type,ReadorWrite.TYPE_READ);
		
		if(buff.remaining() > 0){
			if(sc.read(buff) == -1) { // 通道关闭,释放所有资源
				key.cancel();
				sc.close();
				if(ServerType.TYPE_JETTY == Type){
					mJtyReConnectState = JettyReConnectState.STATE_NEEDTO_RECONNECT;
				} else {
					mInitMessage.setError(ERROR_NUM_RELAY_SERVER_DISCONNECT,mTaskID + " relay server interrupt socket");
				}
				return false;
			}
			//若不处于正常状态，尝试连接Jetty
			if(mJtyReConnectState == JettyReConnectState.STATE_NEEDTO_RECONNECT){
				if(trytoReconnect(ServerType.TYPE_JETTY)){
					SelectionKey otherkey = mScIjetty.keyFor(mSelector);
					otherkey.interestOps(otherkey.interestOps() | SelectionKey.OP_WRITE);
					// The reopened channel has a fresh key with only OP_READ, so OP_WRITE is added
					// for data already waiting in mRlytoJtybuff.
					bufEmptyWritetoJetty = false;
				}
				return false;
			} else {	
				if(Type == ServerType.TYPE_RELAY){
					if(bufEmptyWritetoJetty){
						// relay 有可读数据，且 jetty 的 buff是空的，使能写通道 
						if(mScIjetty.isOpen()){
							SelectionKey otherkey = mScIjetty.keyFor(mSelector);
							otherkey.interestOps(otherkey.interestOps() | SelectionKey.OP_WRITE);
						} else {
							Debug.i("Task : "+mTaskID+" Read from "+Type+" mScIjetty close.set reconnect flag");
							mJtyReConnectState = JettyReConnectState.STATE_NEEDTO_RECONNECT;
						}
						bufEmptyWritetoJetty = false;
					}
				} else if(Type == ServerType.TYPE_JETTY) {
					if(bufEmptyWritetoRelay) {
						// jetty 有可读数据，且 relay 的 buff是空的，使能写通道 
						
						if(mScRelay.isOpen()){ 
							SelectionKey otherkey = mScRelay.keyFor(mSelector);
							otherkey.interestOps(otherkey.interestOps() | SelectionKey.OP_WRITE);
						}
						bufEmptyWritetoRelay = false;
					}
				}
				
				 
				// In STATE_PROXY the relay's first reply is the proxy's answer: confirmResult
				// checks it, the bind request is sent on the same channel, and the buffer is
				// cleared so the answer never reaches Jetty.
				if(mState != WorkingState.STATE_WORKING && ServerType.TYPE_RELAY == Type) {
				 	// 代理模式的绑定返回处理
				 	if(WorkingState.STATE_PROXY == mState) {
			    		if(!P2PBindRequest.confirmResult(buff)){
			    			Debug.i(mTaskID +" Connect to proxy fail ...");
			    			mInitMessage.setError(ERROR_NUM_CONNECT_PROXY_FAILED,mTaskID + " send http connect to proxy server meet error.");
			    			isNeedClose.set(true);
			    			return false;
			    		}		    		
			    		P2PBindRequest.startBind(mInitMessage,sc);
			    		buff.clear();
			    		mState = WorkingState.STATE_WORKING;
			    		
			    	}
				}
			}
		} else {
			// there is no room in the buffer
			if(Type == ServerType.TYPE_JETTY){
				// Pausing Jetty reads holds Jetty back; processWritetoJettyorRelay restores
				// OP_READ after the next relay write.
				if(!bufFullReadfromJetty){
					// 清除读通道
					key.interestOps(key.interestOps()& (~SelectionKey.OP_READ)); 
					bufFullReadfromJetty = true;
				}
			}
		} 
		
		
		return true; 
	}
	
	
	 
	/**
	 * Drains the buffer feeding this key's channel with one write. Example: 1000 bytes pending and
	 * the socket takes 600, so flip gives position 0 and limit 1000, the write leaves 400
	 * remaining, and compact moves them to the front with position 400, ready for more reads. An
	 * empty buffer removes OP_WRITE until a read re-enables it.
	 */
	private boolean processWritetoJettyorRelay(SelectionKey key) throws IOException{
		
		ServerType Type = (ServerType)key.attachment();
		SocketChannel sc = (SocketChannel) key.channel();
		ByteBuffer buff = getTypedBuffer(Type,ReadorWrite.TYPE_WRITE);
		if(buff.position()>0){
			buff.flip();
			sc.write(buff);
			
			// Any relay write frees space in mJtytoRlybuff, so paused Jetty reads can resume.
			if(Type == ServerType.TYPE_RELAY && bufFullReadfromJetty){
				// relay buff 有空位置，重新使能jetty 读通道
				if(mScIjetty.isOpen()){
					SelectionKey otherkey = mScIjetty.keyFor(mSelector);
					otherkey.interestOps(otherkey.interestOps() | SelectionKey.OP_READ);
				} else {
					Debug.i("Task : "+mTaskID+" Write to "+Type+".mScIjetty close,set reconnect flag");
					mJtyReConnectState = JettyReConnectState.STATE_NEEDTO_RECONNECT;
				}
				bufFullReadfromJetty = false;
			}
			
			if(buff.remaining() > 0){ //报文未完整发送
				buff.compact();
				return true;
			} else {
				buff.clear();
			}
	
		}else {
			// 没有数据直接写入，清除写通道
			if(Type == ServerType.TYPE_JETTY){		
				if(!bufEmptyWritetoJetty){ // 此处需要判断屏蔽位，避免jetty写通道多次关闭
					key.interestOps(key.interestOps()& (~SelectionKey.OP_WRITE));
					bufEmptyWritetoJetty = true;
				}
			}  else {
				if(!bufEmptyWritetoRelay){
					key.interestOps(key.interestOps()& (~SelectionKey.OP_WRITE));
					bufEmptyWritetoRelay = true;
				}					
			}
		}
		
		return false;
		
	}
	
	
	/**
	 * Returns true when this channel had a key registered with the selector and it was cancelled.
	 */
	private boolean releaseKeyifNeed(ServerType type){
		SelectionKey key = null;
		if(type==ServerType.TYPE_JETTY){
			key = mScIjetty.keyFor(mSelector);
		}else {
			key = mScRelay.keyFor(mSelector);
		}
		
		if(key != null){
			key.cancel();
			return true;
		}
		
		return false;
	}

	// 发送任务结束信息，未设置错误时按成功处理
	private void sendTerminateXmppMessage(){
		// An error already recorded is kept; only when errnum or reason is null is the task
		// reported as a success.
		if(mInitMessage.getErrnum() != null && mInitMessage.getReason() != null){
		}
		else {
			mInitMessage.setError(ERROR_NUM_SUCCESS, "success");
		}		
		
		P2PTaskManager.getInstance().sendTerminateInfo(mTaskID,"terminate",mInitMessage);	
	}
	
	/**
	 * Acts only for Jetty and only when the current Jetty channel is closed; otherwise returns
	 * false and leaves the reconnect state alone. A new channel is opened because a closed
	 * SocketChannel cannot connect again, and on failure STATE_RECONNECT_FAILED lets closeifNeed
	 * shut the relay side.
	 */
	private boolean trytoReconnect(ServerType type) throws IOException {
		
		boolean bSuccess = false;
		if(type == ServerType.TYPE_JETTY && !mScIjetty.isOpen()){
			mScIjetty = SocketChannel.open();
			if(mSaIjetty == null){
				mSaIjetty = new InetSocketAddress("127.0.0.1",Utils.IJETTYPORT);
			}
			
			bSuccess = processConnect(mScIjetty, mSaIjetty, ServerType.TYPE_JETTY, TIMETOTRYRECON);
			if(bSuccess){
				mJtyReConnectState = JettyReConnectState.STATE_NOT_NEEDTO_RECONNECT;
			} else {
				if(mScIjetty.isOpen()){
					mScIjetty.close();
				}
				releaseKeyifNeed(ServerType.TYPE_JETTY);
				mJtyReConnectState = JettyReConnectState.STATE_RECONNECT_FAILED;
			}
		}
		
		return bSuccess;
	}
	
	
	@Override
	public void prepareClose() {
		Debug.i("Task : "+mTaskID+" prepareClose");
		isNeedClose.set(true);
	}
	
	@Override
	public void run() {
		
		long StartTime = System.currentTimeMillis();
		Debug.i("Task : "+mTaskID+" Enter .....");

		if(isNeedClose.get()){
			Debug.i("Task : "+mTaskID+" run:isNeedClose == true.Exit..");
			return;
		} else {
			P2PTaskManager.getInstance().sendAcceptInfo("accept",mInitMessage);	
		}

		processData();
		
		processClose();
		
		long EndTime = System.currentTimeMillis();	
		// Elapsed time is shown in whole seconds because of integer division.
		Debug.i("Task : "+mTaskID+" Exit ..... using time : "+(EndTime-StartTime)/1000+"S");

	}

	
}
