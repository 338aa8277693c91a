package com.lenovo.homecloud.network;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import com.lenovo.homecloud.asynctask.ManagedAsyncTask;

class SsdpSearchTask extends ManagedAsyncTask {

	SsdpSearchTask(DeviceSearch search) {
		owner = search;
	}

	final DeviceSearch owner;

	@Override
	protected Object doInBackground(Object... params) {
		return searchDevices((String[]) params);
	}

	protected String searchDevices(String... params) {
		String result = null;
		try {
			// MX of 10 lets responders spread their replies over up to ten seconds.
			String data = String
					.format(
							"M-SEARCH * HTTP/1.1\r\n" + "HOST: 239.255.255.250:1900\r\n"
									+ "ST:%1$s\r\n" + "MAN:\"ssdp:discover\"\r\n" + "MX:%2$s\r\n"
									+ "\r\n", "urn:schemas-upnp-org:service:Nastorage:1",
									Integer.valueOf(10));
			Charset charSet = Charset.forName("ASCII");
			byte[] pack = data.getBytes(charSet);
			owner.packet = new DatagramPacket(pack, pack.length,
					InetAddress.getByName(System.getProperty("homecloud.ssdp.host", "255.255.255.255")),
					Integer.getInteger("homecloud.ssdp.port", 1900));
			owner.sendDatagram();
			owner.sendDatagram();
			result = owner.sendDatagram();
		} catch (UnknownHostException e) {
			result = "error";
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		onSearchDone((String) result);
	}

	/**
	 * Receives the search result on the main thread after completion; it does nothing here.
	 */
	protected void onSearchDone(String result) {

	}

}
