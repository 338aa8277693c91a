/*
 * Each download call builds its own client and URL, checks the status, opens the file at offset
 * and streams into it. receivedBytes and client outlive the call, so getReceivedBytes reports
 * partial counts afterwards. download leaves the client open, and close shuts it down. The loop
 * checks the owning task's cancel flag before each read.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.SoapClient;

/**
 * Fetches one range of a remote file over HTTP(S) from /wsc/filedownload.php and writes it into
 * the local file at the range's offset. A size of "0" asks for everything from the offset on.
 * While bytes arrive, progress goes to the owning task as (percent of totalSize, bytes held).
 */
class ChunkDownloader {
	private File outputFile;
	private String remotePath;
	private String offset;
	private String size;
	private String encode;
	private ManagedAsyncTask listener;
	private long totalSize;
	/**
	 * Counts bytes of this range only; start + receivedBytes is the absolute file position.
	 */
	private long receivedBytes = 0;
	private DefaultHttpClient client;

	ChunkDownloader(File outputFile, String remotePath, String offset, String size, String encode,
			ManagedAsyncTask listener, long totalSize) {
		this.outputFile = outputFile;
		this.remotePath = remotePath;
		this.offset = offset;
		this.size = size;
		this.encode = encode;
		this.listener = listener;
		this.totalSize = totalSize;
	}

	/**
	 * Returns the decimal count of bytes received; the box's refusal "9997", "9998" or "9999";
	 * "-1" for another HTTP status; "-2" when the local file cannot be written; null when the box
	 * does not answer.
	 */
	String download(int storageType) {
		HttpResponse response;
		try {
			client = createClient();
			HttpGet httpGet = new HttpGet(buildUrl());
			httpGet.addHeader("Connection", "keep-alive");
			response = client.execute(httpGet);
		} catch (Exception e) {
			Log.e("filetask", "" + e);
			return null;
		}
		int code = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		// Both 200 and 206 are written at offset, whichever the server answers.
		if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
			try {
				String text = entity == null ? "" : EntityUtils.toString(entity).trim();
				if ("9997".equals(text) || "9998".equals(text) || "9999".equals(text))
					return text;
			} catch (IOException e) {
				Log.e("filetask", "" + e);
			}
			// Also reached when reading the error body throws, or when the entity is missing,
			// which reads as empty text.
			return "-1";
		}
		// Outside any try, so a non-numeric offset throws NumberFormatException out of download.
		long start = Long.parseLong(offset);
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			File parent = outputFile.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			// "rw" keeps existing bytes, so earlier chunks before offset survive.
			out = new RandomAccessFile(outputFile, "rw");
			out.seek(start);
		} catch (IOException e) {
			Log.e("filetask", "" + e);
			closeQuietly(out);
			return "-2";
		}
		try {
			in = entity.getContent();
			byte[] buffer = new byte[16 * 1024];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while (!listener.isCancelled() && (n = in.read(buffer)) > 0) {
				try {
					out.write(buffer, 0, n);
				} catch (IOException e) {
					Log.e("filetask", "" + e);
					// The finally block still closes both streams.
					return "-2";
				}
				receivedBytes += n;
				// Example: offset 1000, 500 bytes received, totalSize 3000 gives 50.0 and 1500.
				// Skipped when totalSize is 0 or less, avoiding division by zero.
				if (totalSize > 0)
					listener.publishProgress((float) ((start + receivedBytes) * 100) / totalSize,
							(float) (start + receivedBytes));
			}
			// Trims the file to where this range ended, also after a cancel: writing 100 bytes at
			// offset 0 into a 300-byte file leaves 100 bytes. A read error skips this trim.
			out.setLength(start + receivedBytes);
		} catch (IOException e) {
			// a broken transfer keeps what arrived; the caller goes on from there
			Log.e("filetask", "" + e);
			if (receivedBytes == 0)
				return null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		// A cancelled or broken run also returns its partial count here.
		return String.valueOf(receivedBytes);
	}

	long getReceivedBytes() {
		return receivedBytes;
	}

	void close() {
		if (client != null) {
			// Nulling the client makes a second close do nothing.
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	private String buildUrl() throws IOException {
		String host;
		if ("0001".equals(SoapClient.getTransportMode())) {
			host = "https://" + SoapClient.getHost() + ":" + SoapClient.getHttpsPort();
		} else {
			int port = SoapClient.getHttpPort();
			host = "http://" + SoapClient.getHost() + (port == 80 ? "" : ":" + port);
		}
		// Only remotePath is URL-encoded. offset, size, encode and the device key go in as given.
		return host + "/wsc/filedownload.php?access_id=" + SessionState.getDeviceKey()
				+ "&filepath=" + URLEncoder.encode(remotePath, "UTF-8") + "&offset=" + offset
				+ "&size=" + size + "&encode=" + encode;
	}

	@SuppressWarnings("deprecation")
	private DefaultHttpClient createClient() throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		SSLSocketFactory sslFactory = new TrustAllSocketFactory(this, trustStore);
		sslFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslFactory, 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Close errors are logged, not thrown, so they never replace download's return value.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e("filetask", "" + e);
			}
		}
	}
}
