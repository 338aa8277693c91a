/*
 * Lazily created holder of one shared UdpSender. connect makes the sender only when none exists
 * and uses neither host nor port; a SocketException is printed and leaves the sender null.
 * disconnect closes the sender and clears the field, so the next connect creates a new one.
 */
package com.lenovo.homecloud.mouse;

/**
 * Very simple connection manager
 *
 */
public class ConnectionManager {

	private static ConnectionManager instance = null;
	
	private UdpSender connection;
	
	private boolean connected = false;
	
	private int counter = 0;
	
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	public UdpSender getConnection() {
		return connection;
	}

	public void setConnection(UdpSender connection) {
		this.connection = connection;
	}

	public void connect(final String host, final int port) {

		try {
			if (connection == null) {
				
				connection = new UdpSender();
				
			}
			setConnection(connection);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
