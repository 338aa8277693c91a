/*
 * Sends the same M-SEARCH once, but takes the search target from the first parameter; it always
 * returns null.
 */
package com.lenovo.homecloud.network;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import com.lenovo.homecloud.asynctask.ManagedAsyncTask;

class SsdpSendTask extends ManagedAsyncTask {

	SsdpSendTask(DeviceSearch search) {
		owner = search;
	}

	final DeviceSearch owner;

	@Override
	protected Object doInBackground(Object... params) {
		return sendSearch((String[]) params);
	}

	protected String sendSearch(String... params) {
		String data = String
				.format(
						"M-SEARCH * HTTP/1.1\r\n" + "HOST: 239.255.255.250:1900\r\n"
								+ "ST:%1$s\r\n" + "MAN:\"ssdp:discover\"\r\n" + "MX:%2$s\r\n"
								+ "\r\n", params[0], Integer.valueOf(10));
		Charset charSet = Charset.forName("ASCII");
		byte[] pack = data.getBytes(charSet);
		// If the host cannot be resolved, owner.packet keeps its previous value and sendDatagram
		// still runs with it.
		try {
			owner.packet = new DatagramPacket(pack, pack.length,
					InetAddress.getByName(System.getProperty("homecloud.ssdp.host", "255.255.255.255")),
					Integer.getInteger("homecloud.ssdp.port", 1900));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		owner.sendDatagram();
		return null;
	}

}
