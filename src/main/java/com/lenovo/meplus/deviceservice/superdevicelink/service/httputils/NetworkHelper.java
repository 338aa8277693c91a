package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Simple class that executes HTTP requests with a shared client.
 */
public final class NetworkHelper {

	private static final String TAG = "NetworkHelper";

	private static final String USER_AGENT = "MagicHttpClient";

	private static final int CONNECTION_TIMEOUT = 30 * 1000;

	/**
	 * Http connection parameters.
	 **/
	private static final HttpParams HTTP_PARAMS;

	/**
	 * Http connection manager.
	 **/
	private static final ThreadSafeClientConnManager HTTP_CONNECTION_MANAGER;

	/**
	 * Http client.
	 **/
	private static final DefaultHttpClient mHttpClient;

	/** Log Util class. **/
	static private LogUtils mLog = LogUtils.getLogUtils();

	static {
		HTTP_PARAMS = new BasicHttpParams();

		// Skipping the stale check saves a probe on every request, but a pooled connection the
		// server has closed surfaces as an IOException.
		HttpConnectionParams.setStaleCheckingEnabled(HTTP_PARAMS, false);

		HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS,
				CONNECTION_TIMEOUT);
		// The same 30,000 ms limit applies to connecting and to each wait for data.
		HttpConnectionParams.setSoTimeout(HTTP_PARAMS, CONNECTION_TIMEOUT);
		HttpClientParams.setRedirecting(HTTP_PARAMS, true);

		HttpProtocolParams.setUserAgent(HTTP_PARAMS, USER_AGENT);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the http scheme is registered on port 80, so this client has no scheme for https
		// URLs.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// One client is shared by all callers, so its connection manager must be the thread-safe
		// one.
		HTTP_CONNECTION_MANAGER = new ThreadSafeClientConnManager(HTTP_PARAMS,
				schemeRegistry);

		mHttpClient = new DefaultHttpClient(HTTP_CONNECTION_MANAGER,
				HTTP_PARAMS);
	}

	/**
	 * Simple HTTP get.
	 * 
	 * @param url
	 *            the URL to request.
	 * @param op
	 *            receives the response status and body.
	 */
	public static void httpClientGet(String url, Operation op) throws IOException {
		HttpUriRequest get = new HttpGet(url);
		httpExecute(get, op);
	}

	/**
	 * Simple HTTP post of data.
	 * 
	 * @param url
	 *            the URL to request.
	 */
	public static void httpClientPost(String url, List formFields, Operation op) {
		final HttpUriRequest request = new HttpPost(url);

		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(formFields,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, but the checked exception must still be handled; it is
			// rethrown unchanged.
			throw rethrowUnchecked(e);
		}
		((HttpPost) request).setEntity(entity);

		httpExecute(request, op);
	}

	/**
	 * Execute the request and store the return message.
	 * 
	 * @param request
	 *            the Request.
	 * @param op
	 *            the Op.
	 */
	private static void httpExecute(HttpUriRequest request, Operation op) {

		// A null request or op returns without a request, leaving the op fields untouched.
		if (request == null || op == null) {
			return;
		}

		HttpResponse response = null;
		try {

			response = mHttpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String responseBody = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Reading the whole entity consumes it, which lets the pooled connection be
				// reused; the body stays null when there is no entity.
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
			// The op is filled only on success, and non-2xx statuses are stored rather than
			// thrown.
			op.responseStatus = status;
			op.responseBody = responseBody;

		} catch (IOException e) {
			mLog.printAndSave(TAG, "HttpExecute Request failed: " + request.getURI());
			mLog.printAndSave(TAG, "IOException,error info ="+e.getMessage());
			// The IOException leaves this method unchanged but undeclared, so callers must catch
			// it as a general exception.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the method never
		// returns, and the RuntimeException type only lets callers write "throw".
		throw (T) thrown;
	}

/**
 * Stores the return message of an HTTP request executed by NetworkHelper.
 */
public static final class Operation {
    /**
     * The responseStatus.
     */
    public int responseStatus;
    /**
     * The responseBody.
     */
    public String responseBody;
}
}
