/*
 * Runs a TCP server on its own thread that accepts peer connections and reads length-prefixed text
 * messages from them. Each complete message goes to the bus object's doCommand. The class can also
 * send length-prefixed text back to accepted peers, or out to any host and port. start launches
 * run, which binds a port, wakes waiters on the bus object, then loops on one selector that
 * handles both accepts and reads. Accepted peers are kept as Client records in a shared map keyed
 * by a generated name; the read path, the senders and stop all lock on that map.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.SFIGRSBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SFSocketManager implements Runnable {
	private final static String TAG = "SFIGRSBus1";
	private final static String TAG1 = "IGRSRunning";

	LogUtils mLog = LogUtils.getLogUtils();

	/**
	 * Reset to 0 at the start of each selector loop pass and set to 10002 whenever that loop or
	 * its setup catches an exception; read through getErrorCode.
	 */
	private int errorcode;
	private Context ctx;
	private String protocol;

	private SFMessageCallback msgCallback;
	private Thread m_thread = null;
	volatile boolean isRunning = false;
	/**
	 * First port tried; after a successful bind it holds the port actually bound, which
	 * getServerPort reports.
	 */
	private int nPort = 32331;

	SFIGRSBus busObj = null;
	ServerSocketChannel serverChannel = null;
	ServerSocket serverSocket = null;
	Selector clientSelector = null;
	Selector serverSelector = null;
	/**
	 * Maps each accepted client's generated name to its Client record; created by
	 * serverSocketInit, set to null by stop, and used as the monitor by the read path and the
	 * senders.
	 */
	Map m_pClientSocketList = null;
	/**
	 * Receive buffer shared by all clients; it is filled only from readDataFromSocket on the
	 * server thread and cleared at the start of each call.
	 */
	private ByteBuffer readbuffer = ByteBuffer.allocateDirect(10240);
	private int messageSize = 0;

	public SFSocketManager(Context ctx, SFIGRSBus dc,
			SFMessageCallback msgCallback, String protocol) {
		this.ctx = ctx;
		this.busObj = dc;
		this.msgCallback = msgCallback;
		this.protocol = protocol;
	}

	/**
	 * Encodes the value big-endian, most significant byte first, matching ByteBuffer.getInt's
	 * default order on the reading side and DataOutputStream.writeInt in sendClientMessage. For
	 * example 300 (0x12C) becomes {0x00, 0x00, 0x01, 0x2C}.
	 */
	private byte[] intToBytes(int number) {
		byte[] b = new byte[4];
		b[3] = (byte) (number & 0xFF);
		b[2] = (byte) ((number >> 8) & 0xFF);
		b[1] = (byte) ((number >> 16) & 0xFF);
		b[0] = (byte) ((number >> 24) & 0xFF);
		return b;
	}

	/**
	 * Frames a string as a 4-byte length header followed by its bytes in the platform default
	 * charset, so the header counts bytes, not characters. Null or empty input sends nothing, and
	 * write errors are logged and swallowed, so callers get no failure signal.
	 */
	final void sendPacket(SocketChannel sc, String s) {
		if (s == null || sc == null) {
			return;
		}

		byte[] tosenddata = s.getBytes();
		if (tosenddata == null || tosenddata.length <= 0) {
			return;
		}
		int tosendlen = tosenddata.length;
		try {
			ByteBuffer head = ByteBuffer.wrap(intToBytes(tosendlen));
			// Accepted channels are non-blocking, so one write may send only part of the buffer;
			// looping until nothing remains gets the whole header out before the body starts.
			while (head.hasRemaining()) {
				sc.write(head);
			}
			ByteBuffer body = ByteBuffer.wrap(tosenddata);
			while (body.hasRemaining()) {
				sc.write(body);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mLog.printAndSave(TAG, e.toString());
		}

	}

	/**
	 * Runs on the server thread: sets up the listening channel, serves the selector loop until
	 * isRunning is false, and in its finally block closes the server socket, channel and selector.
	 */
	private void serverSocketInit() {
		try {
			mLog.printAndSave(TAG, "serverSocketInit");
			m_pClientSocketList = new HashMap();
			// Setup holds the bus object's monitor so the notifyAll below can wake threads waiting
			// on it; by then nPort already holds the bound port.
			synchronized (busObj) {
				serverChannel = ServerSocketChannel.open();
				serverSocket = serverChannel.socket();
				serverSocket.setReuseAddress(true);
				// Tries up to ten consecutive ports starting at nPort. tryToBind returns its
				// argument on success and argument plus one on failure, so equality with nPort + i
				// marks success; with 32331 busy and 32332 free, i = 1 binds and nPort becomes
				// 32332.
				for (int i = 0; i < 10; i++) {
					int n = tryToBind(nPort + i);
					if (n == nPort + i) {
						mLog.printAndSave(TAG, "get real lan port: " + n);
						nPort = n;
						break;
					}
				}
				// with none of the ten ports free, accept would fail at once on every select
				if (!serverSocket.isBound()) {
					throw new IOException("no free port from " + nPort);
				}

				serverSelector = Selector.open();
				registerChannel(serverSelector, serverChannel,
						SelectionKey.OP_ACCEPT);
				// The bus is told only once the channel is bound and registered, before any
				// connection is accepted.
				busObj.conntected();
				busObj.notifyAll();
			}

			while (true) {

				SelectionKey key = null;
				try {
					if (!isRunning) {
						mLog.printAndSave(TAG1, "while (!isRunning)");
						break;
					}

					errorcode = 0;
					mLog.printAndSave(TAG1, "while (isRunning)");
					// Blocks until a key is ready or the selector is woken, as stop does by
					// interrupting this thread and closing the selector; whether select returns or
					// throws, control comes back to the isRunning check, which stop has already
					// cleared.
					int n = serverSelector.select();
					mLog.printAndSave(TAG1, "get " + n + " keys");

					Iterator it = serverSelector.selectedKeys().iterator();
					while (it.hasNext()) {
						key = (SelectionKey) it.next();
						if (key.isAcceptable()) {
							mLog.printAndSave(TAG1,
									"receive a new socket connection");
							mLog.printAndSave(TAG1, " key: " + key.toString());

							ServerSocketChannel server = (ServerSocketChannel) key
									.channel();
							// The accepted channel joins the same selector for reads, so this one
							// thread serves the accepts and every client's reads in turn.
							SocketChannel socket = server.accept();
							registerChannel(serverSelector, socket,
									SelectionKey.OP_READ);

							// create a new client
							Client client = new Client();
							// The name is the text after '@' in the client's default toString with
							// the character "1" appended, e.g. "...$Client@1a2b3c" gives
							// "1a2b3c1"; it is the map key and the appid that sendMessage(msg,
							// appid) matches.
							String name = client.toString().split("@")[1] + 1;
							client.m_name = name;
							client.m_s = socket;
							client.messageSize = 0;
							client.recvData = "";

							if (m_pClientSocketList != null && client != null
									&& client.m_name != null) {
								m_pClientSocketList.put(client.m_name, client);
							} else {
								mLog.printAndSave(TAG1,
										"get null client in serverSocketInit: "
												+ m_pClientSocketList + " "
												+ client + " " + client.m_name);
							}
						} else if (key.isReadable()) {
							mLog.printAndSave(TAG1, "readable key: "
									+ key.toString());
							readDataFromSocket(key);
						}
						// Removing the key from the selected set is needed; otherwise the next
						// select would report it again with no new event.
						it.remove();
					}
				} catch (IOException e) {
					e.printStackTrace();
					errorcode = 10002;
					mLog.printAndSave(TAG1, e.toString());
				} catch (CancelledKeyException e) {
					e.printStackTrace();
					errorcode = 10002;
					mLog.printAndSave(TAG1, e.toString());
					if (key != null) {
						key.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorcode = 10002;
					mLog.printAndSave(TAG1, e.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			errorcode = 10002;
			mLog.printAndSave(TAG1, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			errorcode = 10002;
			mLog.printAndSave(TAG1, e.toString());
		} finally {
			// Fields are nulled after closing so stop, which closes the same objects, skips any
			// already released here.
			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
				if (serverChannel != null) {
					serverChannel.close();
					serverChannel = null;
				}
				if (serverSelector != null) {
					serverSelector.close();
					serverSelector = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the shared serverSocket to port p on all local addresses; any failure is logged and
	 * reported by returning p + 1 instead of throwing.
	 */
	private int tryToBind(int p) {
		int ret = p;
		try {
			serverSocket.bind(new InetSocketAddress(p));
		} catch (Exception e) {
			ret += 1;
			mLog.printAndSave(TAG, e.toString());
		}
		return ret;
	}

	/**
	 * Under the map's lock, closes the channel of every client in the map and then empties it;
	 * close errors are printed and skipped.
	 */
	void clearSocket(SocketChannel s) {
		synchronized (m_pClientSocketList) {
			mLog.printAndSave(TAG, "void removeSocket(SocketChannel s)");

			Set set = m_pClientSocketList.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				Client client = (Client) m_pClientSocketList.get(name);
				try {
					if (client.m_s != null) {
						client.m_s.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			m_pClientSocketList.clear();
		}
	}

	public int getErrorCode() {
		return errorcode;
	}

	public int getServerPort() {
		return nPort;

	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Reads all bytes currently available on the key's channel into the shared buffer and appends
	 * them to the matching client's accumulated text. The first read of a message consumes a
	 * 4-byte big-endian length, and once the accumulated bytes equal that length the text goes to
	 * busObj.doCommand. Always returns 0.
	 */
	protected int readDataFromSocket(SelectionKey key) {
		mLog.printAndSave(TAG1, "start reading data from socket-------------");
		SocketChannel socketChannel = (SocketChannel) key.channel();
		int count = 0;
		int len = 0;

		// A local copy, so a concurrent stop nulling the field cannot cause a null dereference
		// here; it is the same object the senders and stop lock on.
		Map clientList = m_pClientSocketList;
		if (clientList == null) {
			return 0;
		}
		synchronized (clientList) {
		Iterator it = clientList.keySet().iterator();
		readbuffer.clear();
		while (it.hasNext()) {
			String name = (String) it.next();
			Client client = null;
			try {
				synchronized (m_pClientSocketList) {
					client = (Client) m_pClientSocketList.get(name);
				}

				// The client is found by channel identity, scanning every map entry.
				if (client.m_s == socketChannel) {
					if (socketChannel.isConnected()) {
						// Non-blocking read loop: it ends at 0 when nothing more is waiting or the
						// buffer's 10240 bytes are full, or at -1 when the peer has closed; count
						// keeps that last value for the close check below.
						while ((count = socketChannel.read(readbuffer)) > 0) {
							mLog.printAndSave(TAG1, "count is " + count);
							len += count;
						}
						mLog.printAndSave(TAG1, "once read len is " + len);
						mLog.printAndSave(TAG1,
								"while after reading, the last count is " + count);
					}

					// Switches the buffer from filling to draining so getInt and get start at the
					// first byte read.
					readbuffer.flip();
					
					if(client.messageSize == 0) {
						// Fewer than 4 bytes here throws BufferUnderflowException, caught below,
						// which drops the client. Example: 9 bytes read with header 5 leaves len =
						// 5 after subtracting the header, and those 5 bytes are appended.
						client.messageSize = readbuffer.getInt();
						mLog.printAndSave(TAG1, " size of total message is "
								+ client.messageSize);
						len -= 4;

						if (len > 0) {
							byte[] bytes = new byte[len];
							readbuffer.get(bytes);
							client.recvData += new String(bytes);
						} else {
							// no data received
							if (client.messageSize > 0) {
								mLog.printAndSave(TAG1,
									"only length field!");
								return 0;
							}	
							else {
								mLog.printAndSave(TAG1,
									"length is invalid, quit. ");
								it.remove();
								try {
									client.m_s.close();
								}catch(IOException e) {
									e.printStackTrace();
									mLog.printAndSave(TAG1, "socketchannel is closed IOException" + e.toString());
								}
								return 0;
							}
						}
					}
					else {
						// A later read that brings no bytes appends " END" to the text before the
						// length comparison.
						if (len == 0) {
							client.recvData += " END";
						}
						byte[] bytes = new byte[len];
						readbuffer.get(bytes);
						client.recvData += new String(bytes);
					}
					
					mLog.printAndSave(TAG1, "RecData:" + client.recvData);

					// The check counts bytes of the text re-encoded in the default charset, so a
					// message is dispatched only when that count exactly equals the header;
					// partial text waits for more reads.
					byte[] msgBytes = client.recvData.getBytes();
					if (msgBytes.length == client.messageSize) {
						busObj.doCommand(client.recvData);
					} else {
						mLog.printAndSave(TAG1, "Partically recvData: " + client.recvData);
						mLog.printAndSave(TAG1, "Partically recvData length: " + msgBytes.length);
					}

					// The client is removed and closed when its peer reported end of stream,
					// nothing has accumulated, or this read brought no new bytes.
					if (count < 0 || client.recvData.isEmpty() || len == 0) {
						it.remove();
						try {
							if (client.m_s != null) {
								client.m_s.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
							mLog.printAndSave(TAG1,
									"socketchannel is closed IOException"
											+ e.toString());
						}
						mLog.printAndSave(TAG1, client.m_s.toString()
								+ " is closed");
					}

				}
			} catch (IOException e) {
				// An I/O failure drops the client; removing through the iterator keeps the scan
				// valid while the entry goes.
				try {
					it.remove();
					socketChannel.close();
					mLog.printAndSave(TAG1,
							"socketchannel is closed" + e.toString());
				} catch (IOException ee) {
					ee.printStackTrace();
					mLog.printAndSave(TAG1,
							"socketchannel is closed IOException"
									+ ee.toString());
				}
			} catch (BufferUnderflowException e) {
				try {
					it.remove();
					socketChannel.close();
					e.printStackTrace();
					mLog.printAndSave(TAG1,
							"socketchannel is closed BufferUnderflowException"
									+ e.toString());
				} catch (IOException ee) {
					ee.printStackTrace();
					mLog.printAndSave(TAG1,
							"socketchannel is closed IOException"
									+ ee.toString());
				}
			}

		}
		}

		return 0;

	}

	/**
	 * A channel must be non-blocking before it can be registered with a selector; a null channel,
	 * which a non-blocking accept returns when nothing is pending, is ignored.
	 */
	protected void registerChannel(Selector selector, SelectableChannel channel,
			int ops) throws IOException {
		if (channel != null) {
			channel.configureBlocking(false);
			channel.register(selector, ops);
		}

	}

	@Override
	public void run() {
		mLog.printAndSave(TAG, "socket service start");
		serverSocketInit();
	}

	/**
	 * Sends one message to any host and port from a new thread over a blocking socket, using the
	 * same 4-byte length framing; nothing happens unless the server is running. With needResponse
	 * it reads one framed reply and passes it to busObj.doCommand.
	 */
	public void sendClientMessage(final String server, final int port,
			final String msg, final String msgId, final boolean needResponse) {
		mLog.printAndSave(TAG, server + "," + port + "," + msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket clientSocket = null;
				try {
					mLog.printAndSave(TAG, "sendClientMessage: ");
					if (isRunning) {
						InetAddress addr = InetAddress.getByName(server);
						clientSocket = new Socket(addr, port);
						OutputStream out = clientSocket.getOutputStream();
						DataOutputStream writer = new DataOutputStream(out);
						byte[] srcstr = msg.getBytes();
						int tosendlen = srcstr.length;
						mLog.printAndSave(TAG, "sendClientMessage msg length :"
								+ tosendlen);
						writer.writeInt(tosendlen);
						writer.write(srcstr);
						writer.flush();
						mLog.printAndSave(TAG, "sendClientMessage Sending :"
								+ msg);
						if (needResponse) {
							DataInputStream inFromServer = new DataInputStream(
									clientSocket.getInputStream());
							int bytes = 0;
							byte[] ibuff = new byte[1024];
							int inlen = inFromServer.readInt();
							// The reply must fit ibuff, so a negative length or one over 1024
							// bytes ends the exchange with an IOException, which is logged below.
							if (inlen < 0 || inlen > ibuff.length) {
								inFromServer.close();
								writer.close();
								clientSocket.close();
								throw new IOException(
										"invalid response length: " + inlen);
							}
							// read may return fewer bytes than asked, so this loops until inlen
							// bytes have arrived or the stream ends.
							do {
								int rd = inFromServer.read(ibuff, bytes, inlen
										- bytes);
								if (rd < 0)
									break;
								bytes += rd;
							} while (bytes < inlen);

							String srcstr1 = new String(ibuff, 0, inlen);
							mLog.printAndSave(TAG,
									"sendClientMessage Recving : " + inlen + " "
											+ srcstr1);
							busObj.doCommand(srcstr1);
							inFromServer.close();
						}
						writer.close();
						clientSocket.close();
						mLog.printAndSave(TAG, "sendClientMessage closed");
					}
				} catch (IOException e) {
					mLog.printAndSave(TAG, "sendClientMessage failed:" + msg);
					e.printStackTrace();
				} finally {
					// Closes the socket on every path, including failures before the explicit
					// close above.
					if (clientSocket != null) {
						try {
							clientSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();
	}

	/**
	 * Sends msg from a new thread to the first client in map order that has a channel; HashMap
	 * order is unspecified, so which peer receives it is arbitrary when several are connected.
	 */
	public void sendMessage(final String msg) {
		new Thread(new Runnable() {
			public void run() {

				if (m_pClientSocketList != null) {
					Client client = null;
					synchronized (m_pClientSocketList) {
						mLog.printAndSave(TAG, "m_pClientSocketList size = "
								+ m_pClientSocketList.size());
						Set set = m_pClientSocketList.keySet();
						if (set != null && !set.isEmpty()) {
							Iterator it = set.iterator();
							while (it.hasNext()) {
								String str = (String) it.next();
								client = (Client) m_pClientSocketList.get(str);
								if (client != null
										&& client.m_s != null)
									break;
							}
						}
						// After the loop, client is simply the last entry checked, so the
						// condition is tested again rather than assumed.
						if (client != null && client.m_s != null) {
							sendPacket(client.m_s, msg);
							mLog.printAndSave(TAG, "sendMessage : " + msg);
						} else {
							mLog.printAndSave(TAG, "not sendMessage : " + msg);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Like the one-argument form, but only to the client whose generated name equals appid; with
	 * no match nothing is sent and the miss is logged.
	 */
	public void sendMessage(final String msg, final String appid) {
		new Thread(new Runnable() {
			public void run() {
				if (m_pClientSocketList != null) {
					Client client = null;
					synchronized (m_pClientSocketList) {
						mLog.printAndSave(TAG, "m_pClientSocketList size = "
								+ m_pClientSocketList.size());
						Set set = m_pClientSocketList.keySet();
						if (set != null && !set.isEmpty()) {
							Iterator it = set.iterator();
							while (it.hasNext()) {
								String str = (String) it.next();
								client = (Client) m_pClientSocketList.get(str);
								if (client != null
										&& client.m_s != null
										&& client.m_name.equals(appid))
									break;
							}
						}
						if (client != null && client.m_s != null
								&& client.m_name.equals(appid)) {
							mLog.printAndSave(TAG,
									"REAL CLIENT name ------> " + client.m_name);
							sendPacket(client.m_s, msg);
							mLog.printAndSave(TAG, "sendMessage : " + msg);
						} else {
							mLog.printAndSave(TAG, "not sendMessage : " + msg);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * IGRS server start
	 */
	public int start() {
		mLog.printAndSave(TAG, "public int start(), start Server");
		// isRunning is set before the thread starts, so the server loop's first check passes.
		isRunning = true;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}

	/**
	 * Clears isRunning first so the server loop exits once woken. It then closes the listening
	 * socket, interrupts the server thread, closes the selector, and closes and discards every
	 * client channel.
	 */
	public int stop() {
		this.isRunning = false;
		mLog.printAndSave(TAG, "C/S stop()");
		try {
			
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}
			if (serverChannel != null) {
				serverChannel.close();
				serverChannel = null;
			}
			if (m_thread != null) {
				m_thread.interrupt();
				m_thread = null;
			}
			
			if (serverSelector != null) {
				serverSelector.close();
				serverSelector = null;
			}

			if (m_pClientSocketList != null) {
				synchronized (m_pClientSocketList) {
					Set set = m_pClientSocketList.keySet();
					Iterator it = set.iterator();
					while (it.hasNext()) {
						String name = (String) it.next();
						Client client = (Client) m_pClientSocketList.get(name);
						if (client.m_s != null) {
							try {
								client.m_s.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					m_pClientSocketList.clear();
					// With the map null, the read path and both sendMessage forms return without
					// doing anything until serverSocketInit creates a new map.
					m_pClientSocketList = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Per-connection state: the generated name, the declared length of the message being received
	 * (0 until a header is read), the text accumulated so far, and the channel.
	 */
	public class Client {
		public String m_name;
		public int messageSize;
		public String recvData;
		public SocketChannel m_s;

		public Client() {
			m_s = null;
			m_name = "";
		}
	}

}
