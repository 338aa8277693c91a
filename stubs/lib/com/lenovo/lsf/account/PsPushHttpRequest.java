/*
 * Stand-in for PsPushHttpRequest of the vendor account SDK: a plain HTTP GET on
 * HttpURLConnection. The body is read for a 200 reply only, the one whose body the SDK reads.
 */
package com.lenovo.lsf.account;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PsPushHttpRequest {
	private static final int TIMEOUT = 10 * 1000;
	/** verify is the SDK's own certificate check; HttpURLConnection checks https as always. */
	public PsPushHttpRequest(boolean verify) {
	}

	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (code == 200) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			return new PsPushHttpReturn(code, new StringReader(out.toString("UTF-8")));
		} catch (IOException e) {
			return new PsPushHttpReturn(-1, new StringReader(""));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
