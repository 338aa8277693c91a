package com.lenovo.homecloud.network;

import com.lenovo.homecloud.DebugLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class ServerHostVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		boolean result = false;
		if (hostname != null && hostname.equals(SoapClient.getHost())) {
			result = true;
			DebugLog.error("WSClient", "true");
		} else {
			DebugLog.error("WSClient", "false");
		}
		return result;
	}
}
