/*
 * trustAllSsl replaces the process-wide HTTPS defaults: the hostname verifier becomes
 * ServerHostVerifier, and the socket factory comes from a TLS context built with this manager. The
 * manager's check methods return without throwing for any chain, and it lists no accepted issuers.
 */
package com.lenovo.homecloud.network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 信任所有的SSL证书
 * 
 */
public class TrustAllManager implements X509TrustManager {

	/**
	 * Created once and reused on later calls, while the verifier and the TLS context are rebuilt
	 * on each call.
	 */
	private static TrustManager[] trustAllCerts;

	private final static X509Certificate[] EMPTY_CERTS = new X509Certificate[0];

	public static void trustAllSsl() {
		HttpsURLConnection
				.setDefaultHostnameVerifier(new ServerHostVerifier());
		if (trustAllCerts == null) {
			trustAllCerts = new TrustManager[] { new TrustAllManager() };
		}

		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return EMPTY_CERTS;
	}
}
