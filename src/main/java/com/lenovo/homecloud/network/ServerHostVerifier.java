/*
 * Accepts a TLS host only when its name equals the SOAP client's current host; a null name or any
 * other name is rejected, and each outcome is logged.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.FileLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class ServerHostVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		boolean result = false;
		if (hostname != null && hostname.equals(SoapClient.getHost())) {
			result = true;
			FileLog.error("WSClient", "true");
		} else {
			FileLog.error("WSClient", "false");
		}
		return result;
	}
}
