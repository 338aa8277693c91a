/*
 * Sends byte arrays as single UDP datagrams from one unconnected DatagramSocket bound to any free
 * local port. send resolves host with InetAddress.getByName on every call and returns the packet
 * it sent.
 */
package com.lenovo.homecloud.mouse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSender {
	private byte[] buffer = new byte[1024];
	private DatagramSocket socket = null;
	
	public UdpSender() throws SocketException {
		socket = new DatagramSocket();
	}
	
	public final DatagramPacket send(String host, int port, byte[] content) throws IOException {
		DatagramPacket packet = new DatagramPacket(content, content.length, InetAddress.getByName(host), port);
		socket.send(packet);  
		return packet; 
	}

    public final void close() {
    	try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
