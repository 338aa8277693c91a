/*
 * Asks the home server for a file's download size in the background. It builds a filedownload.php
 * GET URL from SoapClient's host and HTTP port, the session's device key and the URL-encoded path,
 * and tries the request up to three times. On a 200 or 206 reply it stores the Content-Length
 * header in the result's detail. Parameters arrive as (requestId, path). The returned MessageInfo
 * reaches the listener through onResult as onMessageReply and, for an ExtendedMessageListener,
 * onMessageReplyExtended. onPreExecute and onCancelled report onMessageSent and onMessageFailed
 * with the stored request id.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.MessageInfo;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.SoapClient;

public class HttpDownloadTask extends BackgroundTask {
	private RequestListener listener;
	private int requestId;

	/**
	 * Constructor
	 * 
	 * @param actionListener
	 *            a listener to be notified of the message status
	 */
	public HttpDownloadTask(RequestListener actionListener) {
		listener = actionListener;
	}

	@Override
	protected Object runInBackground(Object... params) {
		return download(params);
	}

	public void setRequestId(int _id) {
		requestId = _id;
	}

	/**
	 * Deliver extended callback result to listener whenever posible
	 * 
	 * @param message
	 *            Result of asynchronous call
	 */
	protected void deliverResult(MessageInfo message) {
		if (listener != null) {
			listener.onMessageReply(message.code, message.status, message.text);
			if (listener instanceof ExtendedMessageListener) {
				ExtendedMessageListener l = (ExtendedMessageListener) listener;
				l.onMessageReplyExtended(message.code, message.status, message.text, message.detail);
			}
		}
		// Passes the message to the parent's onResult only after the listener has been notified.
		super.onResult(message);
	}

	@Override
	protected void onResult(Object result) {
		MessageInfo message = (MessageInfo) result;
		deliverResult(message);
	}

	@Override
	protected void onPreExecute() {
		// Reports whatever requestId holds at this moment, as set by setRequestId or by an earlier
		// run of download.
		if (listener != null)
			listener.onMessageSent(requestId);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			Log.e("tasklog", "asy cancel!");
			listener.onMessageFailed(requestId);
		}
		super.onCancelled();
	}

	@SuppressWarnings("deprecation")
	protected MessageInfo download(Object... params) {
		DefaultHttpClient client = null;

		MessageInfo info = new MessageInfo();
		try {
			// With fewer than two params no request is made, and an empty MessageInfo is returned.
			if (params.length > 1) {
				requestId = (Integer) params[0];
				info.code = requestId;
				// text keeps the path before encoding, so the listener gets the original path back
				// as result text.
				info.text = (String) params[1];
				String path = (String) params[1];
				try {
					// If UTF-8 encoding throws, the path is sent as it was given.
					path = URLEncoder.encode(path, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int Port = SoapClient.getHttpPort();
				// The default port is left out of the URL: port 80 gives "" and port 8080 gives
				// ":8080".
				String strPort = Port == 80 ? "" : ":" + String.valueOf(Port);
				String strUrl = "http://" + SoapClient.getHost() + strPort
						+ "/wsc/filedownload.php?";
				strUrl += "access_id=" + SessionState.getDeviceKey() + "&filepath="
						+ path + "&offset=" + 0 + "&size=" + 0 + "&encode=" + 0;
				int retryCount = 0;
				HttpGet httpGet = new HttpGet(strUrl);
				httpGet.addHeader("Connection", "keep-alive");
				HttpResponse response = null;
				// Makes at most three attempts. Each one builds a new client with 60 s connect and
				// read timeouts and shuts down the previous client's connection manager first. Any
				// exception leaves response null, so the loop tries again. For example, two
				// failures and then a reply break out with retryCount at 2.
				while (retryCount < 3) {
					try {
						BasicHttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 60000; // 60S
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);
						int timeoutSocket = 60000; // 60S
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						if (client != null) {
							client.getConnectionManager().shutdown();
						}
						client = new DefaultHttpClient(httpParameters);
						response = client.execute(httpGet);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != response) {
						break;
					}
					retryCount++;
				}
				if (null != response) {
					try {
						int code = response.getStatusLine().getStatusCode();
						// Only 200 or 206 fill detail; other codes leave detail unset while text
						// still holds the path.
						if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {
							// If the header is missing, getFirstHeader returns null and the
							// resulting exception is caught below, which returns info without a
							// detail.
							info.detail = response.getFirstHeader("Content-Length").getValue();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return info;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts down the last client here, whether or not a response arrived.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return info;
	}

}
