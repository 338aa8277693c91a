package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.network.TrustAllManager;

/**
 * FileUploadTask's chunk uploader: each chunk is POSTed as raw bytes to /wsc/fileupload.php with
 * the remote path, its offset and whether it is the last one. The box answers
 * "&lt;x&gt;:&lt;bytes accepted&gt;", or a refusal code 9995 to 9999, or "-1".
 */
class ChunkUploader {
	private String remotePath;
	private HttpURLConnection connection;

	ChunkUploader(String remotePath) {
		this.remotePath = remotePath;
	}

	/**
	 * Returns the box's reply as text, or null when it does not answer.
	 */
	String uploadChunk(String offset, String finish, String encode, byte[] data) {
		try {
			String host;
			if ("0001".equals(SoapClient.getTransportMode())) {
				TrustAllManager.trustAllSsl();
				host = "https://" + SoapClient.getHost() + ":" + SoapClient.getHttpsPort();
			} else {
				int port = SoapClient.getHttpPort();
				host = "http://" + SoapClient.getHost() + (port == 80 ? "" : ":" + port);
			}
			URL url = new URL(host + "/wsc/fileupload.php?access_id=" + SessionState.getDeviceKey()
					+ "&filepath=" + URLEncoder.encode(remotePath, "UTF-8") + "&offset=" + offset
					+ "&finish=" + finish + "&encode=" + encode);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				return "-1";
			StringBuilder reply = new StringBuilder();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0)
				reply.append(new String(buffer, 0, n, "UTF-8"));
			in.close();
			return reply.toString().trim();
		} catch (IOException e) {
			Log.e("hc_upload", "" + e);
			return null;
		} finally {
			close();
		}
	}

	void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
