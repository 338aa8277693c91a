/*
 * Loops on a UDP socket receiving SSDP datagrams. Packets that name the Nastorage service either
 * remove a device by USN on byebye or are parsed on a separate notify task. The loop ends on
 * cancel or socket close.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.asynctask.ManagedAsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.Charset;

class SsdpListenTask extends ManagedAsyncTask {

	SsdpListenTask(DeviceSearch search) {
		owner = search;
		socket = search.socket;
	}

	final DeviceSearch owner;
	// the search's socket when the task was made: the task ends when that socket closes
	private final DatagramSocket socket;

	@Override
	protected Object doInBackground(Object... params) {
		return listenForReplies((String[]) params);
	}

	protected Void listenForReplies(String... params) {
		byte[] data = new byte[4096];
		DatagramPacket packet = new DatagramPacket(data, data.length);
		// Receive errors use continue, which still tests the loop condition, so a closed socket
		// ends the loop instead of spinning.
		do {
			try {
				socket.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			if (packet.getLength() > 0 && !isCancelled()) {
				// 只解析本次收到的长度，避免缓冲区中残留上一个包的内容
				String dataRaw = new String(packet.getData(), 0, packet.getLength(), Charset
						.forName("ASCII"));
				if (dataRaw.contains("urn:schemas-upnp-org:service:Nastorage:1")) {
					String mUsn = owner.parseUsn(dataRaw);
					// A byebye is acted on only when a listener is set; without one, the packet
					// takes the notify path instead.
					if (dataRaw.contains("ssdp:byebye")
							&& owner.listener != null) {
						owner.removeDevice(mUsn);
					} else {
						owner.notifyTask =  new SsdpNotifyTask(this);
						owner.notifyTask.executeOnExecutor(fixedExecutor,
								new String[] { dataRaw });
					}
				}
			}
		} while (!isCancelled() && !socket.isClosed());
		// Closes and clears the socket only if the search still holds this same socket, so a newer
		// socket is left alone.
		if (owner.socket == socket) {
			FileLog.error("DeviceSearchInLocalNet", "mSocket.close()");
			owner.socket.close();
			owner.socket = null;
		}
		return null;
	}

}
